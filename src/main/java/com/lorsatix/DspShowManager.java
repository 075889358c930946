/*
 * Decides whether an ad of a given kind may be shown, using per-day counters kept in preferences
 * through ShareprefereUtil. show maps positions 1, 2 and 3 to banner, interstitial and splash
 * checks; each check allows a show while its stored count is below its cap, and callers raise the
 * counts afterwards with the add*Count methods. isOneDay detects a 24-hour rollover, stores the
 * current time and zeroes all three counts, so whichever method calls it first after the interval
 * consumes that rollover. The singleton keeps the Context passed on its first getInstance call.
 */
package com.lorsatix;

import android.content.Context;

public class DspShowManager {
    public static  final String TAG="[展示控制]";

    private static Context mContext;


    private static final String APP_DAY_OPEN = "APP_DAY_OPEN";
    private static final String SHOW_LAST_TIME = "SHOW_LAST_TIME";
    private static final String BANNER_COUNT = "BANNER_COUNT";
    private static final String SPLASH_COUNT = "SPLASH_COUNT";
    private static final String SCREEN_COUNT = "SCREEN_COUNT";

    public static final int SHOW_BANNER = 10268;
    public static final int SHOW_SCREEN = 10269;

    public static DspShowManager dspShowManager;

    public static final String PROP_KEY_SDK_INIT_VERSION = "PROP_KEY_SDK_INIT_VERSION";


    private DspShowManager() {
    }

    /**
     * Only the first call's context is stored; later calls ignore their argument.
     */
    public static DspShowManager getInstance(Context context) {
        if (dspShowManager == null) {
            mContext = context;
            dspShowManager = new DspShowManager();
        }
        return dspShowManager;
    }


    /**
     * Any position other than 1, 2 or 3 returns false.
     */
    public boolean show(int position) {
        boolean show=false;
        switch (position) {
            case 1://横幅
                show = showBanner();
                break;
            case 2:
                show = showScreen(); // 插屏
                break;
            case 3:
                show = showSplash(); // 开屏
                break;
        }
        return show;
    }


    private boolean showBanner() {
        // On the call that detects a new day, isOneDay has just reset the counts, yet this method
        // still returns false. The next call within the day can pass.
        if (!isOneDay()) {
            getOpenCont();
            int bannerCount = ShareprefereUtil.getInstance(mContext).getData(BANNER_COUNT, 0);
            // Counts 0, 1 and 2 pass, so after three recorded banners further ones are refused
            // until the next reset.
            if (BANNER_MAX>bannerCount) {
                // 横幅每日最多展示3次
                return true;
            } else {
                Logger.e(TAG+"当前横幅展示数:"+bannerCount);
            }
        }

        return false;
    }

    private static final int BANNER_MAX=3;

    /**
     * show never increments anything itself, so the caller must call this after each banner shown;
     * the same holds for the splash and interstitial counters below.
     */
    public void addBannerCount() {
        int bannerCount = ShareprefereUtil.getInstance(mContext).getData(BANNER_COUNT, 0);
        int i = bannerCount + 1;
        ShareprefereUtil.getInstance(mContext).saveData(BANNER_COUNT, i);
    }

    public void addSplashCount() {
        int splashCount = ShareprefereUtil.getInstance(mContext).getData(SPLASH_COUNT, 0);
        int i = splashCount + 1;
        ShareprefereUtil.getInstance(mContext).saveData(SPLASH_COUNT, i);
    }

    public void addScreenCount() {
        int screenCount = ShareprefereUtil.getInstance(mContext).getData(SCREEN_COUNT, 0);
        int i = screenCount + 1;
        ShareprefereUtil.getInstance(mContext).saveData(SCREEN_COUNT, i);
    }

    private static final int SCREEN_MAX=3;

    private boolean showScreen() {
        if (!isOneDay()) {
            getOpenCont();
            int screenCount = ShareprefereUtil.getInstance(mContext).getData(SCREEN_COUNT, 0);
            if (SCREEN_MAX>screenCount) {
                // 插屏每日最多展示3次
                return true;
            } else {
                Logger.e(TAG+"当前插屏展示数:"+screenCount);
            }
        }
        return false;
    }

    private static final int SPLASH_MAX=5;

    /**
     * Unlike the other checks, this one logs the current count whether or not the cap is reached.
     * As with the others, the call that detects a rollover returns false.
     */
    private boolean showSplash() {
        boolean isShow = false;
        if (!isOneDay()) {
            getOpenCont();
            int splashCount = ShareprefereUtil.getInstance(mContext).getData(SPLASH_COUNT, 0);
            if (SPLASH_MAX>splashCount) {
                isShow = true;
                // 开屏每日最多展示5次
            }
            Logger.e(TAG+"当前开屏展示数:"+splashCount);

        }
        return isShow;
    }

    public static  final String KEY_SHOW_SCREEN_BANNER="KEY_SHOW_SCREEN_BANNER";

    public void addDayOpen() {


        // isOneDay stamps the time when it detects a rollover, so this branch runs only if
        // addDayOpen is the first caller after 24 hours. Otherwise the open count keeps increasing
        // from the previous period.
        if (isOneDay()) {
            Logger.e(TAG+"间隔一天 \n清除每天打开记录了数");
            //新的一天 打开次数重置为1
            ShareprefereUtil.getInstance(mContext).saveData(APP_DAY_OPEN, 1);

            Logger.e(TAG+"清除开屏数记录...");
            ShareprefereUtil.getInstance(mContext).saveData(SPLASH_COUNT, 0);
            ShareprefereUtil.getInstance(mContext).saveData(BANNER_COUNT, 0);
            ShareprefereUtil.getInstance(mContext).saveData(SCREEN_COUNT, 0);

            // Each new day detected here also stores SHOW_SCREEN under KEY_SHOW_SCREEN_BANNER.
            ShareprefereUtil.getInstance(mContext).saveData(KEY_SHOW_SCREEN_BANNER, SHOW_SCREEN);

        } else {
            // A missing value reads as 0, so on the very first launch, when isOneDay only stores a
            // timestamp, the open count becomes 1.
            int open = ShareprefereUtil.getInstance(mContext).getData(APP_DAY_OPEN, 0);
            ShareprefereUtil.getInstance(mContext).saveData(APP_DAY_OPEN, ++open);

            Logger.e(TAG+"每天打开记录数  : " + ShareprefereUtil.getInstance(mContext).getData(APP_DAY_OPEN, 0));
        }

    }

    private int getOpenCont() {

        int open = ShareprefereUtil.getInstance(mContext).getData(APP_DAY_OPEN, 0);

        return open;
    }


    /**
     * Elapsed time is measured from the stored timestamp, not from midnight, so a stamp taken in
     * the evening rolls over only 24 hours later. oneDay is 86,400,000 ms, which fits in an int
     * before widening to long.
     */
    private boolean isOneDay() {

        long lastTime = ShareprefereUtil.getInstance(mContext).getData(SHOW_LAST_TIME, -1L);
        long interval = 0;
        long oneDay = 1000 * 60 * 60 * 24;

        // -1 is the read default and means no timestamp has been stored yet.
        if (lastTime == -1) {
            //当前时间为第一天 保存
            ShareprefereUtil.getInstance(mContext).saveData(SHOW_LAST_TIME, System.currentTimeMillis());

        } else {
            interval = System.currentTimeMillis() - lastTime;
            Logger.e(TAG+"当前间隔 --> 间隔毫秒  " + interval + "   " + (interval / oneDay) + "天");
        }

        // interval stays 0 on the first call, so that call never counts as a new day.
        if (interval >= oneDay) {
            //当前时间记录到本地
            ShareprefereUtil.getInstance(mContext).saveData(SHOW_LAST_TIME, System.currentTimeMillis());
            ShareprefereUtil.getInstance(mContext).saveData(SPLASH_COUNT, 0);
            ShareprefereUtil.getInstance(mContext).saveData(BANNER_COUNT, 0);
            ShareprefereUtil.getInstance(mContext).saveData(SCREEN_COUNT, 0);

            return true;
        }

        return false;
    }

    private String[] IDS = new String[]{"dsp_22450232", "dsp_qiji", "dsp_360",
            "dsp_sina", "dsp_tangnuo", "dsp_adview",
            "dsp_kdxf", "dsp_jicheng", "dsp_lingji",
            "dsp_bingru", "dsp_shenmi", "dsp_oupeng",
            "dsp_jugao", "dsp_iadmob"};

}
