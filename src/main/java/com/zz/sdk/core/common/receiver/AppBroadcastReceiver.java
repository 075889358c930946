/*
 * Records the install of an app that the SDK downloaded, once the system reports a newly added
 * package. onReceive takes the package name from the intent data and hands the rest to a worker
 * thread. That thread looks up stored download records for the package and picks the record whose
 * APK MD5 matches the installed app. If that record has no install time yet, it stamps one,
 * reports the install, removes the download task, deletes the APK directory and registers the
 * package with AppOpenListener.
 */
package com.zz.sdk.core.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorsatix.service.AppOpenListener;
import com.zz.sdk.core.common.database.model.AdAppInfoModel;
import com.zz.sdk.core.common.database.table.AdAppInfoTable;
import com.zz.sdk.core.common.download.DownloadFileManager;
import com.zz.sdk.core.common.statistics.StatisticsUtils;
import com.zz.sdk.framework.thread.ThreadExecutorProxy;
import com.zz.sdk.framework.utils.AppUtils;
import com.zz.sdk.framework.utils.FileUtils;
import com.zz.sdk.framework.utils.LogUtils;

import java.util.List;

/**
 * <功能描述> App应用广播接收器
 */
public class AppBroadcastReceiver extends BroadcastReceiver
{
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        
        //获取包名
        String pkg = intent.getDataString();
        
        // With no data string there is no package to match against the stored downloads, so the
        // broadcast is ignored.
        if (TextUtils.isEmpty(pkg))
        {
            return;
        }
        
        // Package broadcasts carry data such as "package:a.b.c"; indexOf returns 0 there, so
        // substring(8) leaves "a.b.c". Data without the prefix is used unchanged.
        int iIndex = pkg.indexOf("package:");
        
        if (iIndex >= 0)
        {
            pkg = pkg.substring(iIndex + "package:".length());
        }
        
        LogUtils.v("DSP", AppBroadcastReceiver.class.getSimpleName() + ".onReceive(" + intent.getAction()
            + ", " + pkg + ")");
        
        //安装广播
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()))
        {
            // The catch only covers scheduling the task; an exception thrown later inside run() on
            // the worker thread is not caught here.
            try
            {
                
                // The anonymous Runnable can only read a final local, so the reassigned pkg is
                // copied here.
                final String appPkg = pkg;
                
                ThreadExecutorProxy.runOnAsyncThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        
                        // The query matches on package name alone, so several download records for
                        // the same package can come back.
                        AdAppInfoModel queryModel = new AdAppInfoModel();
                        queryModel.setPackageName(appPkg);
                        
                        List<AdAppInfoModel> downloadAdAppInfoCache =
                            AdAppInfoTable.getInstance().queryAdAppInfo(queryModel);
                        
                        // No stored record means the package was not installed from one of these
                        // downloads, so nothing is reported.
                        if (downloadAdAppInfoCache == null || downloadAdAppInfoCache.isEmpty())
                        {
                            return;
                        }
                        
                        // The installed app's MD5 is compared with each record's APK MD5 to find
                        // which of several downloads was the one installed.
                        String appMD5 = AppUtils.getAppMD5(context, appPkg);
                        
                        AdAppInfoModel downloadAdAppInfo = null;
                        
                        for (AdAppInfoModel adAppInfoModel : downloadAdAppInfoCache)
                        {
                            
                            if (adAppInfoModel == null)
                            {
                                continue;
                            }
                            
                            // When the MD5 cannot be obtained (empty), the first non-null record
                            // is accepted without comparing.
                            if (TextUtils.isEmpty(appMD5) || appMD5.equals(adAppInfoModel.getApkFileMD5()))
                            {
                                downloadAdAppInfo = adAppInfoModel;
                                break;
                            }
                            
                        }
                        
                        if (downloadAdAppInfo == null)
                        {
                            // If no record matched, the first one is used. It can be null when the
                            // list's first element is null, which the next check guards against.
                            downloadAdAppInfo = downloadAdAppInfoCache.get(0);
                        }
                        
                        // A positive install time marks a record as already handled, so a repeated
                        // ADDED broadcast for the same download does not report it twice.
                        if (downloadAdAppInfo != null && downloadAdAppInfo.getInstallTime() <= 0)
                        {
                            
                            // The update model carries only the id and the new install time.
                            AdAppInfoModel updateModel = new AdAppInfoModel();
                            updateModel.setId(downloadAdAppInfo.getId());
                            updateModel.setInstallTime(System.currentTimeMillis());
                            
                            AdAppInfoTable.getInstance().updateAdAppInfo(updateModel);
                            
                            StatisticsUtils.uploadAdInstallSuccess(context, downloadAdAppInfo.getZZAdEntity());
                            
                            // The second argument is true for every download method except 2.
                            DownloadFileManager.removeDownloadTask(downloadAdAppInfo.getDownloadId(),
                                downloadAdAppInfo.getDownloadMethod() != 2 ? true
                                    : false);
                            
                            FileUtils.deleteFile(downloadAdAppInfo.getApkFileDir());
                            
                            AppOpenListener.getInstance(context).addToList(downloadAdAppInfo.getPackageName());
                            
                        }
                    }
                });
                
            }
            catch (Throwable e)
            {
                LogUtils.printStackTrace(e);
            }
            
        }
        
    }
    
}
