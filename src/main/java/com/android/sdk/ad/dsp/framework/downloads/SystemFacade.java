/*
 * Puts the clock, network type and roaming state, mobile size limits, broadcasts, package
 * ownership checks, notifications and thread start behind one interface. DownloadInfo keeps a
 * SystemFacade and reaches all of these through it. RealSystemFacade is the implementation backed
 * by a Context.
 */
package com.android.sdk.ad.dsp.framework.downloads;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.android.sdk.ad.dsp.framework.downloads.db.DownloadInfo;

/**
 * Dsp下载接口.
 */
public interface SystemFacade {
    /**
     * 获取当前时间毫秒值
     */
    long currentTimeMillis();

    /**
     * 获取当前网络类型
     */
    Integer getActiveNetworkType();

    /**
     * 获取网络是否在漫游中
     */
    boolean isNetworkRoaming();

    /**
     * 获取可使用移动网络下载的文件最大值
     */
    Long getMaxBytesOverMobile();

    /**
     * 获取建议使用移动网络下载的文件最大值
     */
    Long getRecommendedMaxBytesOverMobile();

    /**
     * 发送广播
     */
    void sendBroadcast(Intent intent);

    /**
     * 指定uid是否为该应用包的uid
     */
    boolean userOwnsPackage(int uid, String packageName) throws PackageManager.NameNotFoundException;

    /**
     * 发送通知.
     *
     * @param id           下载任务Id
     * @param notification Notification
     */
    void postNotification(long id, Notification notification);

    /**
     * Dsp下载完成通知.
     *
     * @param downloadInfo 下载任务
     */
    void postCompleteNotification(DownloadInfo downloadInfo);

    /**
     * 取消通知.
     */
    void cancelNotification(long id);

    /**
     * Removes all notifications the facade's notification manager has posted, not only the one for
     * a single download id.
     */
    void cancelAllNotifications();

    /**
     * 启动线程
     */
    void startThread(Thread thread);
}
