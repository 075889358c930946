/*
 * Decides for each ad form whether an ad may be shown, using counters kept in shared preferences:
 * opens of the app in the current period, show counts for banner, screen and splash, and the start
 * time of the current 24-hour period. addDayOpen is meant to run on each app open. It starts a new
 * period and resets the counters once 24 hours have passed, and otherwise increments the open
 * count. show maps types 1, 2 and 3 to the banner, screen and splash checks, and the add*Count
 * methods record a show. The Context from the first getInstance call is used for all preference
 * access.
 */
package com.android.sdk.ad.dsp.core.common;

import android.content.Context;

import com.lorsatix.Logger;
import com.lorsatix.ShareprefereUtil;

public class DspShowManager {
    private static Context mContext;
    public static DspShowManager dspShowManager;

    private static final String SHOW_LAST_TIME = "SHOW_LAST_TIME";
    private static final String APP_DAY_OPEN = "APP_DAY_OPEN";

    private static final String BANNER_COUNT = "BANNER_COUNT";
    private static final String SCREEN_COUNT = "SCREEN_COUNT";
    private static final String SPLASH_COUNT = "SPLASH_COUNT";
    private static final int BANNER_MAX = 3;
    private static final int SCREEN_MAX = 3;
    private static final int SPLASH_MAX = 3;

    public static final String TAG = "[展示控制]";

    private String[] IDS = { "dsp_22450232", "dsp_qiji", "dsp_360", "dsp_sina", "dsp_tangnuo", "dsp_adview", "dsp_kdxf", "dsp_jicheng", "dsp_lingji", "dsp_bingru","dsp_shenmi","dsp_oupeng","dsp_jugao","dsp_iadmob"};

    //广告形态 1:横幅 ,2:插屏 ,3:开屏
	public static final int SHOW_BANNER = 0x281C;
	public static final int SHOW_SCREEN = 0x281D;

    public static final String PROP_KEY_SDK_INIT_VERSION = "PROP_KEY_SDK_INIT_VERSION";
    //广告来源类型
    public static final int AD_FROM_TYPE_IAD = 0;
    public static final int AD_FROM_TYPE_GDT = 1;
    public static final int AD_FROM_TYPE_BAIDU = 2;
    public static final int AD_FROM_TYPE_CSJ = 3;
    //广告来源存储key
    public static final String PROP_KEY_SDK_INIT_AD_FROM = "PROP_KEY_SDK_INIT_AD_FROM";
    public static final String PROP_KEY_BANNER_AD_FROM = "PROP_KEY_BANNER_AD_FROM";
    public static final String PROP_KEY_SCREEN_AD_FROM = "PROP_KEY_SCREEN_AD_FROM";

    public static final String KEY_SHOW_SCREEN_BANNER = "KEY_SHOW_SCREEN_BANNER";

    private DspShowManager() {

    }

    /**
     * Not synchronized. The first caller's context is stored, and contexts from later calls are
     * ignored.
     */
    public static DspShowManager getInstance(Context context) {
        if (dspShowManager == null) {
            mContext = context;
            dspShowManager = new DspShowManager();
        }
        return dspShowManager;
    }

    public boolean show(int type) {
        boolean isShow = false;
        switch (type) {
            case 1:
                isShow = showBanner();
                break;
            case 2:
                isShow = showScreen();
                break;
            case 3:
                isShow = showSplash();
                break;
        }
        return isShow;
    }

    private boolean showBanner() {
        // Returns false once a new day has begun, until addDayOpen resets the counters; the stored
        // day start is only read here.
        if (!isDayPassed()) {
            int openCount = getOpenCont();
            int showCount = ShareprefereUtil.getInstance(mContext).getData(BANNER_COUNT, 0);
            // Opens 2, 4 and 6 always allow a banner, and opens 1, 3 and 5 never do. Any other
            // open count, including 0 before addDayOpen has run, allows a banner while
            // BANNER_COUNT is below 3. Example: on open 7, two banners shown gives true and three
            // gives false.
            if(openCount == 2 || openCount == 4 || openCount == 6) {
                return true;
            }
            if(showCount<BANNER_MAX && openCount != 1 && openCount!= 3 && openCount != 5){
                return true;
            }
            Logger.e(TAG+"当前横幅展示数:"+showCount);
            return false;
        } else {
            return false;
        }
    }

    public void addBannerCount(){
        // Read, increment, write. The counters only rise until addDayOpen sets them back to 0.
        int count = ShareprefereUtil.getInstance(mContext).getData(BANNER_COUNT, 0)+1;
        ShareprefereUtil.getInstance(mContext).saveData(BANNER_COUNT,count);
    }
    public void addSplashCount(){
        int count = ShareprefereUtil.getInstance(mContext).getData(SPLASH_COUNT, 0)+1;
        ShareprefereUtil.getInstance(mContext).saveData(SPLASH_COUNT,count);
    }
    public void addScreenCount(){
        int count = ShareprefereUtil.getInstance(mContext).getData(SCREEN_COUNT, 0)+1;
        ShareprefereUtil.getInstance(mContext).saveData(SCREEN_COUNT,count);
    }

    private boolean showScreen() {
        if (!isDayPassed()) {
            int openCount = getOpenCont();
            int showCount = ShareprefereUtil.getInstance(mContext).getData(SCREEN_COUNT, 0);
            // The banner rule mirrored: opens 1, 3 and 5 always allow a screen ad, opens 2, 4 and
            // 6 never do, and any other count allows one while SCREEN_COUNT is below 3.
            if(openCount == 1 || openCount == 3 || openCount == 5) {
               return true;
            }
            if(showCount<SCREEN_MAX && openCount != 2 && openCount!= 4 && openCount != 6){
                return true;
            }
            Logger.e(TAG+"当前插屏展示数:"+showCount);
            return false;
        } else {
            return false;
        }
    }

    private boolean showSplash() {
        if (!isDayPassed()) {
            // Splash is never limited. The count is read only for the log, and the result is true
            // even after a day has passed.
            getOpenCont();
            int showCount = ShareprefereUtil.getInstance(mContext).getData(SPLASH_COUNT, 0);
            Logger.e(TAG+"当前开屏展示数:"+showCount);
        }
        return true;
    }

    public void addDayOpen() {
        // Show calls only read the stored day start, so the day change is detected and the
        // counters are reset here.
        if (isOneDay()) {
            Logger.e(TAG + "间隔一天 \n清除每天打开记录了数");
            // A new period restarts the open count at 1, because this call is itself the first
            // open of the period.
            ShareprefereUtil.getInstance(mContext).saveData(APP_DAY_OPEN, 1);
            Logger.e(TAG+"清除开屏数记录...");
            ShareprefereUtil.getInstance(mContext).saveData(SPLASH_COUNT,0);
            ShareprefereUtil.getInstance(mContext).saveData(BANNER_COUNT,0);
            ShareprefereUtil.getInstance(mContext).saveData(SCREEN_COUNT,0);

            // Each new period also resets these two stored preferences to fixed values.
            ShareprefereUtil.getInstance(mContext).saveData(KEY_SHOW_SCREEN_BANNER, SHOW_SCREEN);
            ShareprefereUtil.getInstance(mContext).saveData(PROP_KEY_SDK_INIT_AD_FROM, AD_FROM_TYPE_BAIDU);
        } else {
            // Within the same period, a stored 3 becomes 4, which makes showBanner return true and
            // showScreen return false.
            int openCount = ShareprefereUtil.getInstance(mContext).getData(APP_DAY_OPEN, 0) + 1;
            ShareprefereUtil.getInstance(mContext).saveData(APP_DAY_OPEN, openCount);
            Logger.e(TAG+"每天打开记录数  : " + ShareprefereUtil.getInstance(mContext).getData(APP_DAY_OPEN, 0));
        }
    }

    private int getOpenCont() {
        return ShareprefereUtil.getInstance(mContext).getData(APP_DAY_OPEN, 0);
    }

    private boolean isDayPassed() {
        // -1 means no period has started yet. That counts as not passed, so shows are allowed
        // before the first addDayOpen.
        long lastShowTime = ShareprefereUtil.getInstance(mContext).getData(SHOW_LAST_TIME, -1L);
        return lastShowTime != -1 && System.currentTimeMillis() - lastShowTime >= Constants.HOUR_24;
    }

    private boolean isOneDay() {
        //如果没有存时间 说明是新安装
        boolean dayPassed = false;
        long lastShowTime = ShareprefereUtil.getInstance(mContext).getData(SHOW_LAST_TIME, -1L);
        long interval = 0l;

        if (lastShowTime != -1) {//有值
            interval = System.currentTimeMillis() - lastShowTime;
            Logger.e(TAG+"当前间隔 --> 间隔毫秒  " + interval + "   " + (interval / (24L * 60 * 60 * 1000)) + "天");
        } else {//初始化值的
            // On first run the current time is stored and interval stays 0, so the first call
            // never reports a new day.
            ShareprefereUtil.getInstance(mContext).saveData(SHOW_LAST_TIME, System.currentTimeMillis());
        }
        // Example: a start stored 25 hours ago gives an interval of 90000000, which is at least
        // 86400000, so the period restarts at the current time and true is returned.
        if (interval >= Constants.HOUR_24) {
            dayPassed = true;
            ShareprefereUtil.getInstance(mContext).saveData(SHOW_LAST_TIME, System.currentTimeMillis());
        }
        return dayPassed;
    }

}
