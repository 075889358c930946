/*
 * Holds two click-behaviour and landing-page codes as plain ints, stored without range checks;
 * both start at 0, the documented default.
 */
package com.android.sdk.ad.dsp.core.common.dsp.kdxf.request;

/**
 * 请求调试信息
 */
public class KDXFDebugEntity {
    /**
     * 广告点击后的行为类型：
     * 0-无特殊操作（默认）
     * 1-按服务端下发的配置自动展示下载或浏览器
     * 2-强制弹出浏览器
     * 3-强制弹出下载窗口
     * 4-尝试快应用
     */
    private int mActionType;
    /**
     * 期望落地页类型：
     * 0-无特殊操作（默认）
     * 1-期望落地页为非deeplink的普通落地页
     * 2-期望落地页为deeplink唤端跳转
     */
    private int mLandingType;

    public int getActionType() {
        return mActionType;
    }

    public void setActionType(int actionType) {
        this.mActionType = actionType;
    }

    public int getLandingType() {
        return mLandingType;
    }

    public void setLandingType(int landingType) {
        this.mLandingType = landingType;
    }
}
