/*
 * Builds ad requests for a DSP SDK and hands them to the DspAdManager singleton, which loads the
 * result into a caller-supplied RelativeLayout. Each request* method fills a fresh
 * DspConfigInfoEntity with a dsp type, a dsp id and usually a slot id and click flag. It then
 * attaches a DspExtInfoEntity whose parameter map carries the request address and any app fields,
 * initialises the manager with the context, and calls loadAdFromActivity with a BaseAdManager
 * subclass chosen for that source. The ran* methods draw one id from a per-kind array with the
 * shared static Random and dispatch to the matching request* method. commonRequest skips all of
 * this and hands the type straight to DspAdApi.showAd.
 */
package com.lorsatix;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.zz.sdk.core.DspAdApi;
import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.config.response.DspConfigInfoEntity;
import com.zz.sdk.core.common.config.response.DspExtInfoEntity;
import com.zz.sdk.core.common.dsp.BaseAdManager;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.dsp.ad360.Ad360Mananger;
import com.zz.sdk.core.common.dsp.adview.AdViewManager;
import com.zz.sdk.core.common.dsp.huzhong.HuZhongGDTManager;
import com.zz.sdk.core.common.dsp.kdxf.KDXFManager;
import com.zz.sdk.core.common.dsp.ssp.SSPManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * All members are static, so no instance is needed. The only shared mutable state is the random
 * field used by the ran* dispatchers.
 */
public class RequestManager {

    /**
     * These source ids serve as case labels in the ran* switches, so they must stay distinct; a
     * duplicate case label would not compile.
     */
    public static final int AD_360 = 10024;
    public static final int AD_ADVIEW = 10025;
    public static final int AD_HUZHONGVIEW = 10026;
    public static final int AD_XUNFEI = 10023;
    /**
     * These are the candidate pools for the ran* methods. An entry is drawn uniformly by index, so
     * listing an id twice doubles its odds; {AD_360, AD_HUZHONGVIEW} gives each a 1-in-2 chance.
     * An empty array makes nextInt throw, and the catch in the ran* method then ends the call with
     * no request made.
     */
    public static final int[] ARR_AD_IDS_BANNER = {AD_360, AD_HUZHONGVIEW};
    /**
     * In a single-entry pool nextInt(1) always returns 0, so ranScreen and ranSplash pick
     * AD_HUZHONGVIEW on every call.
     */
    public static final int[] ARR_AD_IDS_SCREEN = {AD_HUZHONGVIEW};
    public static final int[] ARR_AD_IDS_SPLASH = {AD_HUZHONGVIEW};
    public static final int[] ARR_AD_IDS_NATIVE = {AD_360, AD_HUZHONGVIEW};

    /**
     * This generator is seeded once from the clock when the class loads and shared by all ran*
     * methods, so every draw in a run comes from one sequence. It is public and non-final, so code
     * elsewhere can replace it, for example with a fixed seed to make picks repeatable.
     */
    public static Random random = new Random(System.currentTimeMillis());

    /**
     * This is the generic form of the request* methods: the dsp type, dsp id, slot id, request
     * address, BaseAdManager and listener all come from the caller instead of being fixed. The
     * parameter map handed to the SDK holds only the url argument under req_url.
     */
    private static void requestAd(Context context, String url, RelativeLayout bottom,
                                  int dspType, String dspId, String slotId, boolean clickAll,
                                  BaseAdManager listener, DspAdManager.ILoadAdListener callback) {
        DspConfigInfoEntity configParamEntity = new DspConfigInfoEntity();
        configParamEntity.setDspType(dspType);
        configParamEntity.setDspId(dspId);
        configParamEntity.setAdSoltId(slotId);
        DspExtInfoEntity dspExtInfoEntity = new DspExtInfoEntity();
        Map<String, String> map = new HashMap<>();
        map.put("req_url", "http://show.m.mediav.com/a?type=2");
        map.put("app_name", "锁屏秀秀");
        map.put("pkg_name", "com.lockshowshow.android");

        // The click flag is only ever set to true here, so clickAll=false leaves whatever default
        // the entity has.
        if (clickAll) {
            configParamEntity.setImgEnableClick(true);
        }
        Map<String, String> dspMap = new HashMap<>();
        dspMap.put("req_url", url);
        dspExtInfoEntity.setDspParamMap(dspMap);
        configParamEntity.setDspExtInfo(dspExtInfoEntity);
        // The manager is a singleton, and here, as in every method of this class, init runs with
        // the caller's context immediately before loadAdFromActivity. The 0 and 30 arguments are
        // the same ones every load in this class passes.
        DspAdManager.getInstance().init(context);
        DspAdManager.getInstance().loadAdFromActivity(bottom, 0, 30, configParamEntity, listener, callback);
    }



    /**
     * This fixed-configuration request uses Ad360Mananger with dsp type 1, the type every
     * request*Banner method here sends. Besides req_url, its parameter map carries an app name, a
     * package name and a version name.
     */
    public static void requestAd360Banner(Context context, RelativeLayout editParent) {
        DspConfigInfoEntity configParamEntity = new DspConfigInfoEntity();
        configParamEntity.setDspType(1);
        configParamEntity.setDspId("dsp_21343060");
        configParamEntity.setAdSoltId("FFFbGNrV6W");
        configParamEntity.setImgEnableClick(true);
        DspExtInfoEntity dspExtInfoEntity = new DspExtInfoEntity();
        Map<String, String> map = new HashMap<>();
        map.put("req_url", "http://show.m.mediav.com/a?type=2");
        map.put("app_name", "锁屏秀秀");
        map.put("pkg_name", "com.lockshowshow.android");
        map.put("app_version_name", "1.94");
        dspExtInfoEntity.setDspParamMap(map);
        configParamEntity.setDspExtInfo(dspExtInfoEntity);
        DspAdManager.getInstance().init(context);
        // Every callback of this listener is empty, so the loaded entity, the image result and the
        // onAdFail count are all dropped and nothing reaches the caller.
        DspAdManager.getInstance().loadAdFromActivity(editParent, 0, 30, configParamEntity, new Ad360Mananger(), new DspAdManager.ILoadAdListener() {
            @Override
            public void onAdInfoFinish(ZZAdEntity adEntity) {

            }

            @Override
            public void onAdImageFinish(ZZAdEntity adEntity) {
            }

            @Override
            public void onAdFail(int count) {
            }
        });
    }

    /**
     * This uses the same source and parameter map as requestAd360Banner, but with dsp type 4 and
     * its own slot id. The caller's listener receives the load callbacks, which is how ranNative's
     * callback reaches the result.
     */
    public static void requestAd360Native(Context context, RelativeLayout editParent
            , DspAdManager.ILoadAdListener callback) {
        DspConfigInfoEntity configParamEntity = new DspConfigInfoEntity();
        configParamEntity.setDspType(4);
        configParamEntity.setDspId("dsp_21343060");
        configParamEntity.setImgEnableClick(true);
        configParamEntity.setAdSoltId("FkabOmij6i");
        DspExtInfoEntity dspExtInfoEntity = new DspExtInfoEntity();
        Map<String, String> map = new HashMap<>();
        map.put("req_url", "http://show.m.mediav.com/a?type=2");
        map.put("app_name", "锁屏秀秀");
        map.put("pkg_name", "com.lockshowshow.android");
        map.put("app_version_name", "1.94");
        dspExtInfoEntity.setDspParamMap(map);
        configParamEntity.setDspExtInfo(dspExtInfoEntity);
        DspAdManager.getInstance().init(context);
        DspAdManager.getInstance().loadAdFromActivity(editParent, 0, 30, configParamEntity, new Ad360Mananger(), callback);
    }

    /**
     * This request uses HuZhongGDTManager with dsp type 3 and a map holding only req_url; unlike
     * the Ad360Mananger requests, no app or package fields are sent. The callback passed in is
     * forwarded unchanged, which ranSplash relies on.
     */
    public static void requestAdHuZhongSplash(Context context, RelativeLayout editParent,
                                              DspAdManager.ILoadAdListener callback) {
        DspConfigInfoEntity configParamEntity = new DspConfigInfoEntity();
        configParamEntity.setDspType(3);
        configParamEntity.setImgEnableClick(true);
        configParamEntity.setDspId("dsp_24332988");
        configParamEntity.setAdSoltId("1025709");
        DspExtInfoEntity dspExtInfoEntity = new DspExtInfoEntity();
        Map<String, String> map = new HashMap<>();
        map.put("req_url", "http://x.fastapi.net/s2s?");
        dspExtInfoEntity.setDspParamMap(map);
        configParamEntity.setDspExtInfo(dspExtInfoEntity);
        DspAdManager.getInstance().init(context);
        DspAdManager.getInstance().loadAdFromActivity(editParent, 0, 30, configParamEntity,
                new HuZhongGDTManager(), callback);
    }

    /**
     * This is the dsp type 2 request for the same source and map, with its own slot id. Its
     * listener is empty, so it needs no callback from the caller.
     */
    public static void requestAdHuZhongScreen(Context context, RelativeLayout editParent) {
        DspConfigInfoEntity configParamEntity = new DspConfigInfoEntity();
        configParamEntity.setDspType(2);
        configParamEntity.setImgEnableClick(true);
        configParamEntity.setDspId("dsp_24332988");
        configParamEntity.setAdSoltId("1025708");
        DspExtInfoEntity dspExtInfoEntity = new DspExtInfoEntity();
        Map<String, String> map = new HashMap<>();
        map.put("req_url", "http://x.fastapi.net/s2s?");
        dspExtInfoEntity.setDspParamMap(map);
        configParamEntity.setDspExtInfo(dspExtInfoEntity);
        DspAdManager.getInstance().init(context);
        DspAdManager.getInstance().loadAdFromActivity(editParent, 0, 30, configParamEntity, new HuZhongGDTManager(),
                new DspAdManager.ILoadAdListener() {
                    @Override
                    public void onAdInfoFinish(ZZAdEntity adEntity) {

                    }

                    @Override
                    public void onAdImageFinish(ZZAdEntity adEntity) {
                    }

                    @Override
                    public void onAdFail(int count) {

                    }
                });
    }

    public static void requestAdHuZhongBanner(Context context, RelativeLayout editParent) {
        // This local Random is seeded from the clock and shadows the static random field, so two
        // calls in the same millisecond get the same seed and therefore the same draw.
        Random random = new Random(System.currentTimeMillis());
        String[] ids = {
                "1025707"
                , "1026558"
        };
        DspConfigInfoEntity configParamEntity = new DspConfigInfoEntity();
        configParamEntity.setDspType(1);
        configParamEntity.setImgEnableClick(true);
        configParamEntity.setDspId("dsp_24332988");
        int index = random.nextInt(ids.length);
        configParamEntity.setAdSoltId(ids[0]);
        // Logs the drawn index and the slot id read back from the entity, under the tag HZ at
        // error level.
        Log.e("HZ", index + "  BannerID :" + configParamEntity.getAdSoltId());
        DspExtInfoEntity dspExtInfoEntity = new DspExtInfoEntity();
        Map<String, String> map = new HashMap<>();
        map.put("req_url", "http://x.fastapi.net/s2s?");
        dspExtInfoEntity.setDspParamMap(map);
        configParamEntity.setDspExtInfo(dspExtInfoEntity);
        DspAdManager.getInstance().init(context);
        DspAdManager.getInstance().loadAdFromActivity(editParent, 0, 30, configParamEntity, new HuZhongGDTManager(),
                new DspAdManager.ILoadAdListener() {
                    @Override
                    public void onAdInfoFinish(ZZAdEntity adEntity) {

                    }

                    @Override
                    public void onAdImageFinish(ZZAdEntity adEntity) {
                    }

                    @Override
                    public void onAdFail(int count) {

                    }
                });
    }

    /**
     * This is the dsp type 4 counterpart of requestAdHuZhongBanner, with its own pair of slot ids.
     * The caller's listener receives the results.
     */
    public static void requestHuZhongNative(Context context, RelativeLayout editParent, DspAdManager.ILoadAdListener callback) {
        Random random = new Random(System.currentTimeMillis());
        String[] ids = {
                "1025706"
                , "1026559"
        };
        DspConfigInfoEntity configParamEntity = new DspConfigInfoEntity();
        configParamEntity.setDspType(4);
        configParamEntity.setImgEnableClick(true);
        configParamEntity.setDspId("dsp_24332988");
        int index = random.nextInt(ids.length);
        configParamEntity.setAdSoltId(ids[0]);
        Logger.e(index + "  NativeID:" + configParamEntity.getAdSoltId());
        DspExtInfoEntity dspExtInfoEntity = new DspExtInfoEntity();
        Map<String, String> map = new HashMap<>();
        map.put("req_url", "http://x.fastapi.net/s2s?");
        dspExtInfoEntity.setDspParamMap(map);
        configParamEntity.setDspExtInfo(dspExtInfoEntity);
        DspAdManager.getInstance().init(context);
        DspAdManager.getInstance().loadAdFromActivity(editParent, 0, 30, configParamEntity,
                new HuZhongGDTManager(), callback);
    }

    /**
     * This request uses AdViewManager with dsp type 1. Its map carries app_id, pkg_name and
     * secret_key next to req_url, which the other sources do not send. All four requestAdView*
     * methods share one slot id and differ in dsp type.
     */
    public static void requestAdViewBanner(Context context, RelativeLayout editParent) {
        DspConfigInfoEntity configParamEntity = new DspConfigInfoEntity();
        configParamEntity.setDspType(1);
        configParamEntity.setDspId("dsp_25919584");
        configParamEntity.setImgEnableClick(true);
        configParamEntity.setAdSoltId("NATIVEql43lgds29jk");
        DspExtInfoEntity dspExtInfoEntity = new DspExtInfoEntity();
        Map<String, String> map = new HashMap<>();
        map.put("req_url", "http://open.adview.cn/agent/openRequest.do");
        map.put("app_id", "YOUR_ADVIEW_APP_ID");
        map.put("pkg_name", "com.screenlockshow.android");
        map.put("secret_key", "YOUR_ADVIEW_SECRET_KEY");
        dspExtInfoEntity.setDspParamMap(map);
        configParamEntity.setDspExtInfo(dspExtInfoEntity);
        DspAdManager.getInstance().init(context);
        DspAdManager.getInstance().loadAdFromActivity(editParent, 0, 30, configParamEntity, new AdViewManager(),
                new DspAdManager.ILoadAdListener() {
                    @Override
                    public void onAdInfoFinish(ZZAdEntity adEntity) {

                    }

                    @Override
                    public void onAdImageFinish(ZZAdEntity adEntity) {
                    }

                    @Override
                    public void onAdFail(int count) {

                    }
                });
    }

    /**
     * Unlike the other requestAdView* methods, this one never sets the click flag, and its app_id
     * value differs from theirs. It uses dsp type 2 with an empty listener.
     */
    public static void requestAdViewScreen(Context context,
                                           RelativeLayout editParent) {
        DspConfigInfoEntity configParamEntity = new DspConfigInfoEntity();
        configParamEntity.setDspType(2);
        configParamEntity.setDspId("dsp_25919584");
        configParamEntity.setAdSoltId("NATIVEql43lgds29jk");
        DspExtInfoEntity dspExtInfoEntity = new DspExtInfoEntity();
        Map<String, String> map = new HashMap<>();
        map.put("req_url", "http://open.adview.cn/agent/openRequest.do");
        map.put("app_id", "YOUR_ADVIEW_SCREEN_APP_ID");
        map.put("pkg_name", "com.screenlockshow.android");
        map.put("secret_key", "YOUR_ADVIEW_SECRET_KEY");
        dspExtInfoEntity.setDspParamMap(map);
        configParamEntity.setDspExtInfo(dspExtInfoEntity);
        DspAdManager.getInstance().init(context);
        DspAdManager.getInstance().loadAdFromActivity(editParent, 0, 30, configParamEntity, new AdViewManager(),
                new DspAdManager.ILoadAdListener() {
                    @Override
                    public void onAdInfoFinish(ZZAdEntity adEntity) {

                    }

                    @Override
                    public void onAdImageFinish(ZZAdEntity adEntity) {
                    }

                    @Override
                    public void onAdFail(int count) {

                    }
                });
    }

    /**
     * This uses dsp type 3 and forwards the caller's listener. ranSplash reaches it only if
     * AD_ADVIEW is added to ARR_AD_IDS_SPLASH.
     */
    public static void requestAdViewSplash(Context context, RelativeLayout editParent,
                                           DspAdManager.ILoadAdListener callback) {
        DspConfigInfoEntity configParamEntity = new DspConfigInfoEntity();
        configParamEntity.setDspType(3);
        configParamEntity.setImgEnableClick(true);
        configParamEntity.setDspId("dsp_25919584");
        configParamEntity.setAdSoltId("NATIVEql43lgds29jk");
        DspExtInfoEntity dspExtInfoEntity = new DspExtInfoEntity();
        Map<String, String> map = new HashMap<>();
        map.put("req_url", "http://open.adview.cn/agent/openRequest.do");
        map.put("app_id", "YOUR_ADVIEW_APP_ID");
        map.put("pkg_name", "com.screenlockshow.android");
        map.put("secret_key", "YOUR_ADVIEW_SECRET_KEY");
        dspExtInfoEntity.setDspParamMap(map);
        configParamEntity.setDspExtInfo(dspExtInfoEntity);
        DspAdManager.getInstance().init(context);
        DspAdManager.getInstance().loadAdFromActivity(editParent, 0, 30, configParamEntity, new AdViewManager(), callback);
    }

    /**
     * This sends dsp type 3 through SSPManager with no slot id and no click flag set, and a map
     * holding only req_url. No ran* method calls it.
     */
    public static void requestAdIadSplash(Context context, RelativeLayout editParent, DspAdManager.ILoadAdListener callback) {
        DspConfigInfoEntity configParamEntity = new DspConfigInfoEntity();
        configParamEntity.setDspType(3);
        configParamEntity.setDspId("dsp_23332323");
        Map<String, String> map = new HashMap<>();
        map.put("req_url", "http://test.iad.zzay.net/ps/getDSPAD.do");
        DspExtInfoEntity dspExtInfoEntity = new DspExtInfoEntity();
        dspExtInfoEntity.setDspParamMap(map);
        configParamEntity.setDspExtInfo(dspExtInfoEntity);
        DspAdManager.getInstance().init(context);
        DspAdManager.getInstance().loadAdFromActivity(editParent, 0, 30, configParamEntity, new SSPManager(), callback);
    }

    /**
     * This uses dsp type 4 and forwards the caller's listener. ranNative reaches it only if
     * AD_ADVIEW is added to ARR_AD_IDS_NATIVE.
     */
    public static void requestAdViewNative(Context context, RelativeLayout editParent
            , DspAdManager.ILoadAdListener callback) {
        DspConfigInfoEntity configParamEntity = new DspConfigInfoEntity();
        configParamEntity.setDspType(4);
        configParamEntity.setImgEnableClick(true);
        configParamEntity.setDspId("dsp_25919584");
        configParamEntity.setAdSoltId("NATIVEql43lgds29jk");
        DspExtInfoEntity dspExtInfoEntity = new DspExtInfoEntity();
        Map<String, String> map = new HashMap<>();
        map.put("req_url", "http://open.adview.cn/agent/openRequest.do");
        map.put("app_id", "YOUR_ADVIEW_APP_ID");
        map.put("pkg_name", "com.screenlockshow.android");
        map.put("secret_key", "YOUR_ADVIEW_SECRET_KEY");
        dspExtInfoEntity.setDspParamMap(map);
        configParamEntity.setDspExtInfo(dspExtInfoEntity);
        DspAdManager.getInstance().init(context);
        DspAdManager.getInstance().loadAdFromActivity(editParent, 0, 30, configParamEntity, new AdViewManager(), callback);
    }


    /**
     * This request uses KDXFManager with dsp type 1. Next to req_url, its map adds app_id,
     * app_name, pkg_name and app_version_code, and its listener is empty.
     */
    public static void requestAdXunfeiBanner(Context context, RelativeLayout editParent) {
        DspConfigInfoEntity configParamEntity = new DspConfigInfoEntity();
        configParamEntity.setDspType(1);
        configParamEntity.setImgEnableClick(true);
        configParamEntity.setDspId("dsp_27040896");
        configParamEntity.setAdSoltId("3DBB8720AF51BDE1E79DF7DB3357EA4E");
        DspExtInfoEntity dspExtInfoEntity = new DspExtInfoEntity();
        Map<String, String> map = new HashMap<>();
        map.put("req_url", "http://cs.voiceads.cn/adEntity/request");
        map.put("app_id", "YOUR_XUNFEI_APP_ID");
        map.put("app_name", "APP_NAME");
        map.put("pkg_name", "com.screenlockshow.android");
        map.put("app_version_code", "");
        dspExtInfoEntity.setDspParamMap(map);
        configParamEntity.setDspExtInfo(dspExtInfoEntity);
        DspAdManager.getInstance().init(context);
        DspAdManager.getInstance().loadAdFromActivity(editParent, 0, 30, configParamEntity, new KDXFManager(),
                new DspAdManager.ILoadAdListener() {
                    @Override
                    public void onAdInfoFinish(ZZAdEntity adEntity) {
                    }

                    @Override
                    public void onAdImageFinish(ZZAdEntity adEntity) {
                    }

                    @Override
                    public void onAdFail(int count) {

                    }
                });

    }

    /**
     * This sends the same parameter keys as requestAdXunfeiBanner with dsp type 3 and its own slot
     * id, but a different req_url value from the banner's. The caller's listener receives the
     * results.
     */
    public static void requestAdXunfeiSplash(Context context, RelativeLayout editParent, DspAdManager.ILoadAdListener callback) {
        DspConfigInfoEntity configParamEntity = new DspConfigInfoEntity();
        configParamEntity.setDspType(3);
        configParamEntity.setImgEnableClick(true);
        configParamEntity.setDspId("dsp_27040896");
        configParamEntity.setAdSoltId("679EB59E4CFBF5853F0706C855588711");
        DspExtInfoEntity dspExtInfoEntity = new DspExtInfoEntity();
        Map<String, String> map = new HashMap<>();
        map.put("req_url", "http://ws.voiceads.cn/adEntity/request ");
        map.put("app_id", "YOUR_XUNFEI_APP_ID");
        map.put("app_name", "APP_NAME");
        map.put("pkg_name", "com.screenlockshow.android");
        map.put("app_version_code", "");
        dspExtInfoEntity.setDspParamMap(map);
        configParamEntity.setDspExtInfo(dspExtInfoEntity);
        DspAdManager.getInstance().init(context);
        DspAdManager.getInstance().loadAdFromActivity(editParent, 0, 30, configParamEntity, new KDXFManager(), callback);
    }

    /**
     * This is the only request in the class that sets a config id on the entity. It also uses dsp
     * type 2 and an empty listener.
     */
    public static void requestAdXunfeiScreen(Context context, RelativeLayout editParent) {
        DspConfigInfoEntity configParamEntity = new DspConfigInfoEntity();
        configParamEntity.setConfigId("124");
        configParamEntity.setDspType(2);
        configParamEntity.setImgEnableClick(true);
        configParamEntity.setDspId("dsp_27040896");
        configParamEntity.setAdSoltId("9D745A6651E507407B0F769DBBE9A75E");
        DspExtInfoEntity dspExtInfoEntity = new DspExtInfoEntity();
        Map<String, String> map = new HashMap<>();
        map.put("req_url", "http://ws.voiceads.cn/adEntity/request ");
        map.put("app_id", "YOUR_XUNFEI_APP_ID");
        map.put("app_name", "APP_NAME");
        map.put("pkg_name", "com.screenlockshow.android");
        map.put("app_version_code", "");
        dspExtInfoEntity.setDspParamMap(map);
        configParamEntity.setDspExtInfo(dspExtInfoEntity);
        DspAdManager.getInstance().init(context);
        DspAdManager.getInstance().loadAdFromActivity(editParent, 0, 30, configParamEntity, new KDXFManager(),
                new DspAdManager.ILoadAdListener() {
                    @Override
                    public void onAdInfoFinish(ZZAdEntity adEntity) {

                    }

                    @Override
                    public void onAdImageFinish(ZZAdEntity adEntity) {
                    }

                    @Override
                    public void onAdFail(int count) {

                    }
                });

    }

    /**
     * This uses dsp type 4 with the caller's listener. ranNative reaches it only if AD_XUNFEI is
     * added to ARR_AD_IDS_NATIVE.
     */
    public static void requestAdXunfeiNative(Context context, RelativeLayout editParent, DspAdManager.ILoadAdListener callback) {
        DspConfigInfoEntity configParamEntity = new DspConfigInfoEntity();
        configParamEntity.setDspType(4);
        configParamEntity.setImgEnableClick(true);
        configParamEntity.setDspId("dsp_27040896");
        configParamEntity.setAdSoltId("39508D906AB7058512F74BDF081A96E1");
        DspExtInfoEntity dspExtInfoEntity = new DspExtInfoEntity();
        Map<String, String> map = new HashMap<>();
        map.put("req_url", "http://ws.voiceads.cn/adEntity/request ");
        map.put("app_id", "YOUR_XUNFEI_APP_ID");
        map.put("app_name", "APP_NAME");
        map.put("pkg_name", "com.screenlockshow.android");
        map.put("app_version_code", "");
        dspExtInfoEntity.setDspParamMap(map);
        configParamEntity.setDspExtInfo(dspExtInfoEntity);
        DspAdManager.getInstance().init(context);
        DspAdManager.getInstance().loadAdFromActivity(editParent, 0, 30, configParamEntity, new KDXFManager(), callback);
    }
    /*******************************************************************
     * 随 机 请 求
     */


    public static void ranSplash(Context context, RelativeLayout editParent
            , DspAdManager.ILoadAdListener callback) {
        // Picks one source from ARR_AD_IDS_SPLASH and passes callback on to that source's splash
        // request. With the single-entry array, every call goes to requestAdHuZhongSplash. Any
        // exception thrown while picking or building the request is caught and dropped, and this
        // method does not invoke callback in that case.
        try {
            int index = random.nextInt(ARR_AD_IDS_SPLASH.length);
            int adId = ARR_AD_IDS_SPLASH[index];
            Logger.e("[Ran splash]index:" + index);
            // An id with no case label falls out of the switch and makes no request, so every id
            // added to the array needs a matching case. This switch has no AD_360 case.
            switch (adId) {
                case AD_ADVIEW:
                    requestAdViewSplash(context, editParent, callback);
                    break;
                case AD_XUNFEI:
                    requestAdXunfeiSplash(context, editParent, callback);
                    break;

                case AD_HUZHONGVIEW:
                    requestAdHuZhongSplash(context, editParent, callback);
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * With two entries, nextInt(2) gives 0, which selects AD_360 and calls requestAd360Banner, or
     * 1, which selects AD_HUZHONGVIEW and calls requestAdHuZhongBanner, each about half the time.
     * No listener is taken, because every banner request supplies its own empty one.
     */
    public static void ranBanner(Context context, RelativeLayout editParent) {
        try {

            int index = random.nextInt(ARR_AD_IDS_BANNER.length);
            int adId = ARR_AD_IDS_BANNER[index];
            Logger.e("[Ran Banner]index:" + index);

            switch (adId) {
                case AD_360:
                    requestAd360Banner(context, editParent);
                    break;
                case AD_ADVIEW:
                    requestAdViewBanner(context, editParent);
                    break;
                case AD_XUNFEI:
                    requestAdXunfeiBanner(context, editParent);
                    break;

                case AD_HUZHONGVIEW:
                    requestAdHuZhongBanner(context, editParent);
                    break;
            }

        } catch (Exception e) {

        }

    }

    /**
     * The single-entry pool sends every call to requestAdHuZhongScreen. This switch has no AD_360
     * case, so adding AD_360 to ARR_AD_IDS_SCREEN would make some calls do nothing.
     */
    public static void ranScreen(Context context, RelativeLayout editParent) {
        try {
            int index = random.nextInt(ARR_AD_IDS_SCREEN.length);
            int adId = ARR_AD_IDS_SCREEN[index];
            Logger.e("[Ran Screen]index:" + index);

            switch (adId) {
                case AD_ADVIEW:
                    requestAdViewScreen(context, editParent);
                    break;
                case AD_XUNFEI:
                    requestAdXunfeiScreen(context, editParent);
                    break;
                case AD_HUZHONGVIEW:
                    requestAdHuZhongScreen(context, editParent);
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * This is the same draw as ranBanner but over ARR_AD_IDS_NATIVE, and the caller's listener is
     * passed on. Index 0 reaches requestAd360Native and index 1 reaches requestHuZhongNative, and
     * any exception is caught and ignored as in the other ran* methods.
     */
    public static void ranNative(Context context, RelativeLayout editParent, DspAdManager.ILoadAdListener callback) {
        try {
            int index = random.nextInt(ARR_AD_IDS_NATIVE.length);
            int adId = ARR_AD_IDS_NATIVE[index];

            Logger.e("[Ran Native]index:" + index);
            switch (adId) {
                case AD_360:
                    requestAd360Native(context, editParent, callback);
                    break;
                case AD_ADVIEW:
                    requestAdViewNative(context, editParent, callback);
                    break;
                case AD_XUNFEI:
                    requestAdXunfeiNative(context, editParent, callback);
                    break;
                case AD_HUZHONGVIEW:
                    requestHuZhongNative(context, editParent, callback);
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds no config entity and passes adType straight to DspAdApi.showAd. It sends 0 and 0
     * where the loadAdFromActivity calls in this class pass 0 and 30.
     */
    public static void commonRequest(int adType, RelativeLayout relativeLayout, DspAdApi.ICallback callback) {
        DspAdApi.showAd(relativeLayout, 0, 0, adType, callback);
    }
}
