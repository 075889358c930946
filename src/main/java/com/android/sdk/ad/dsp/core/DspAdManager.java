/*
 * Coordinates the ad SDK as a process-wide singleton. init must run first, on a thread with a
 * Looper, and it sets up storage, downloads, the package receiver and the format managers. showAd
 * then drives one request: it loads configs, filters them, picks up to three DSP configs at
 * weighted random and starts staggered parallel loads. Each request is keyed by the millisecond it
 * started, and callbacks compare that key with mStartLoadAdTime and mReqKeyList, so the first ad
 * whose resources finish is shown and later results for that request are abandoned. The 60-second
 * timeout task, onShowAdFail and onShowAdSuccess each end a request by resetting the key and
 * dropping the caller's callback. Static clickAd handles taps apart from any request, and openApp
 * reports activation when an ad-installed app is opened.
 */
package com.android.sdk.ad.dsp.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.android.sdk.ad.dsp.core.banner.BannerManager;
import com.android.sdk.ad.dsp.core.common.DspShowManager;
import com.android.sdk.ad.dsp.core.common.config.DspConfigManager;
import com.android.sdk.ad.dsp.core.common.config.response.DspConfigInfoEntity;
import com.android.sdk.ad.dsp.core.common.database.model.AdAppInfoModel;
import com.android.sdk.ad.dsp.core.common.database.table.AdAppInfoTable;
import com.android.sdk.ad.dsp.core.common.database.table.AdInfoTable;
import com.android.sdk.ad.dsp.core.common.database.table.DspConfigInfoTable;
import com.android.sdk.ad.dsp.core.common.database.table.LogInfoTable;
import com.android.sdk.ad.dsp.core.common.database.table.StatisticsInfoTable;
import com.android.sdk.ad.dsp.core.common.download.DownloadFileManager;
import com.android.sdk.ad.dsp.core.common.dsp.BaseAdManager;
import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.core.common.dsp.ad360.Ad360Mananger;
import com.android.sdk.ad.dsp.core.common.dsp.adview.AdViewManager;
import com.android.sdk.ad.dsp.core.common.dsp.baidu.BaiDuMananger;
import com.android.sdk.ad.dsp.core.common.dsp.huzhong.BaseHuZhongManager;
import com.android.sdk.ad.dsp.core.common.dsp.huzhong.HuZhongGDTManager;
import com.android.sdk.ad.dsp.core.common.dsp.kdxf.KDXFManager;
import com.android.sdk.ad.dsp.core.common.dsp.qiji.QiJiManager;
import com.android.sdk.ad.dsp.core.common.dsp.sougou.SouGouManager;
import com.android.sdk.ad.dsp.core.common.dsp.ssp.SSPManager;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpRequestUtils;
import com.android.sdk.ad.dsp.core.common.preferences.PreferencesManager;
import com.android.sdk.ad.dsp.core.common.receiver.AppBroadcastReceiver;
import com.android.sdk.ad.dsp.core.common.receiver.DspBroadcastReceiver;
import com.android.sdk.ad.dsp.core.common.statistics.StatisticsUtils;
import com.android.sdk.ad.dsp.core.common.upload.UploadDataManager;
import com.android.sdk.ad.dsp.core.common.view.DetailWebView;
import com.android.sdk.ad.dsp.core.interstitial.InterstitialManager;
import com.android.sdk.ad.dsp.core.splash.SplashManager;
import com.android.sdk.ad.dsp.framework.net.request.THttpRequest;
import com.android.sdk.ad.dsp.framework.thread.ThreadExecutorProxy;
import com.android.sdk.ad.dsp.framework.utils.AppUtils;
import com.android.sdk.ad.dsp.framework.utils.DeviceUtils;
import com.android.sdk.ad.dsp.framework.utils.FileUtils;
import com.android.sdk.ad.dsp.framework.utils.JSONUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.NetworkUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * 广告控制Manager。
 */
public class DspAdManager {
	/**
	 * Held in a volatile field so that the double-checked locking in getInstance publishes a fully
	 * constructed instance to other threads.
	 */
	private static volatile DspAdManager 				sInstance;
	
	/**
	 * Set by init and never cleared. The null check on it in openApp, onPolling and showAd is how
	 * those methods detect that init was not called. The receiver is registered on it, so it
	 * should be a long-lived context.
	 */
	private Context 					mContext;
	/**
	 * Caller callback for the current showAd. Each showAd replaces it, and onShowAdFail or
	 * onShowAdSuccess sets it to null, so it is invoked at most once per request.
	 */
	private DspAdApi.ICallback 			mCallback;

	/**
	 * Group type and id of the latest showAd. They are stamped onto loaded ad entities and sent
	 * with request statistics, and a later showAd overwrites them while earlier loads may still be
	 * running.
	 */
	private int							mGroupType;
	private long						mGroupId;
	/**
	 * Key of the request in progress, taken from System.currentTimeMillis() in showAd; 0 means no
	 * request is waiting to be shown. Load callbacks compare it with their own reqKey to decide
	 * whether their result still matters.
	 */
	public volatile long				mStartLoadAdTime;
	/**
	 * Keys of requests that have not yet ended. The list is created lazily in showAd, and a key
	 * leaves it when its request fails early or is shown.
	 */
	private List<Long>					mReqKeyList;

	/**
	 * Per-request lists of ad entities whose info has loaded, keyed by String.valueOf(request
	 * key). When one entity finishes its resources, the other entities in its list are recycled.
	 * The map is created in init.
	 */
	private volatile Map<String, List<ZZAdEntity>> mAdInfoMap;
	
	/**
	 * Format managers fetched in init. Both dispatch and broadcast forwarding skip any manager
	 * that is still null.
	 */
	private BannerManager 				mBannerManager;
	private InterstitialManager 		mInterstitialManager;
	private SplashManager 				mSplashManager;
	public static Activity				mainContext;
	private DspBroadcastReceiver 		mDspBroadcastReceiver;
	/**
	 * Receiver for package-added broadcasts, registered in registerReceiver and unregistered in
	 * onDestory.
	 */
	private AppBroadcastReceiver		mAppBroadcastReceiver;
	
	/**
	 * Time in milliseconds of the previous clickAd call, used to drop taps that come within 500 ms
	 * of the tap before.
	 */
	public static long 					lastClickTime;

	public static boolean				canUpload = true;
	
	//广告请求超时处理任务
	private Runnable 					mShowAdTimeoutRunnable =  new Runnable() {
		
		// Runs 60 seconds after showAd schedules it unless onShowAdFail or onShowAdSuccess cancels
		// it first. Ending through onShowAdFail reports the timeout to the callback and clears the
		// request state.
		@Override
		public void run() {
			onShowAdFail("", "加载Dsp广告展示超时!");
		}
	};
	
	/**===========================外部接口方法=================================**/
	
	private DspAdManager() {
	}
	
	/**
	 * Creates the singleton lazily. The second null check inside the lock stops two threads that
	 * both saw null from creating two instances.
	 */
	public static DspAdManager getInstance() {
		if (sInstance == null) {
			synchronized (DspAdManager.class) {
				if (sInstance == null) {
					sInstance = new DspAdManager();
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * 初始化广告SDK参数。
	 * @param context	Context对象，不可为空。
	 */
	public void init(Context context) {
		// Looper.myLooper() is non-null only on a thread that has a Looper, such as the main
		// thread or a prepared handler thread. On any other thread a RuntimeException is thrown
		// before the context is stored.
		if (Looper.myLooper() == null) {
			throw new RuntimeException("不能再非UI线程进行初始化操作.");
		}
		// Stored before the try block, so even if a later setup step throws, the other public
		// methods see a non-null context and go ahead.
		mContext = context;

		LogUtils.i("DSP", "<初始化>调用DspAdManager.init(" + mContext + ")接口进行初始化.");
		// The getInstance calls are made here so that each helper and table is created up front.
		// Any Throwable from these steps is caught and only logged, which can leave the manager
		// partly initialised.
		try {
			mAdInfoMap = new HashMap<>();
			ThreadExecutorProxy.buildInstance();
			PreferencesManager.getInstance();
			DspConfigManager.getInstance();
			UploadDataManager.getInstance();

			// 初始化数据库
			DspConfigInfoTable.getInstance();
			AdAppInfoTable.getInstance();
			StatisticsInfoTable.getInstance();
			LogInfoTable.getInstance();
			AdInfoTable.getInstance();

			// 初始化下载框架
			DownloadFileManager.init();

			//初始化各个模块的Manager帮助类
			mBannerManager = BannerManager.getInstance();
			mInterstitialManager = InterstitialManager.getInstance();
			mSplashManager = SplashManager.getInstance();
			// 注册广播
			registerReceiver();
			
			//强行检测当前应用安装状态
			DownloadFileManager.checkAdAppStatus();
			
			//获取USER_AGENT信息
			DeviceUtils.getWebViewUserAgent(getContext());
			
		} catch (Throwable e) {
			LogUtils.u("DSP", "<异常>调用初始化方法执行异常!", e);
		}
	}

	/**
	 * 打开应用
	 *
	 * @param packageName	应用包名
	 */
	public void openApp(String packageName) {
		LogUtils.i("DSP", "<打开应用>调用打开应用接口, 应用包名:" + packageName + ", Context[" + mContext + "].");
		
		// Without init there is no context for the package lookup or for statistics, so the call
		// is ignored.
		if (mContext == null) {
			LogUtils.e("DSP", "<打开应用>调用打开应用接口, 未调用初始化方法, Context[" + mContext + "]为空!");
			return;
		}
		
		if (TextUtils.isEmpty(packageName)) {
			LogUtils.e("DSP", "<打开应用>打开应用接口传入的包名为空!");
			return;
		}
		
		//查询已安装应用的信息
		AdAppInfoModel adAppInfoModel = new AdAppInfoModel();
		adAppInfoModel.setPackageName(packageName);
		// Only packages recorded in the ad app table count as ad installs. An empty result means
		// the opened app did not come from an ad, and nothing is reported.
		List<AdAppInfoModel> appList = AdAppInfoTable.getInstance().queryAdAppInfo(adAppInfoModel);
		
		if (appList == null || appList.isEmpty()) {
			return;
		}
		
		String selectPackageMD5 = null;
		// The MD5 of the installed APK file tells apart several records that share the package
		// name. sourceDir is used, or publicSourceDir when sourceDir is empty, and the MD5 stays
		// null when the package info cannot be read.
		PackageInfo packageInfo = AppUtils.getAppPackageInfo(getContext(), packageName);
		ApplicationInfo appInfo = (packageInfo != null) ? packageInfo.applicationInfo : null;
		if (appInfo != null) {
			String appDir = TextUtils.isEmpty(appInfo.sourceDir) ? appInfo.publicSourceDir : appInfo.sourceDir;
			selectPackageMD5 = FileUtils.getMD5(appDir);
		}
		
		//优先选取MD5匹配的应用信息, 否则选取第一条作为上报数据
		AdAppInfoModel curAdAppInfoModel = null;
		// Picks the first non-null record whose stored APK MD5 equals the installed one; if no MD5
		// could be computed, the first non-null record matches. Example: records with MD5s A and B
		// and an installed file that hashes to B select the second record.
		for (AdAppInfoModel tmpAdAppInfoModel : appList) {
			if (tmpAdAppInfoModel != null && (TextUtils.isEmpty(selectPackageMD5) || selectPackageMD5.equals(tmpAdAppInfoModel.getApkFileMD5()))) {
				curAdAppInfoModel = tmpAdAppInfoModel;
				break;
			}
		}
		// When nothing matched, for example because the installed file hashes to neither stored
		// MD5, the first record is used. That record may itself be null, and then nothing is
		// reported.
		if (curAdAppInfoModel == null) {
			curAdAppInfoModel = appList.get(0);
		}
		
		if (curAdAppInfoModel != null) {
			// An install time of 0 or less means the install-finished event was never reported, so
			// it is sent before the activation event.
			if (curAdAppInfoModel.getInstallTime() <= 0) {
				LogUtils.i("DSP", "<打开应用>打开的应用为广告应用, 补全应用安装完成数据监控, 应用包名:" + packageName + ".");
				StatisticsUtils.uploadAdInstallSuccess(getContext(), curAdAppInfoModel.getZZAdEntity());
			}
			
			LogUtils.i("DSP", "<打开应用>打开的应用为广告应用, 上传应用激活(打开)数据监控, 从应用信息表中删除该应用信息, 应用包名:" + packageName + ".");
			StatisticsUtils.uploadAdActive(mContext, curAdAppInfoModel.getZZAdEntity());
			// The record and its downloaded APK are removed after activation, so opening the same
			// app again finds one record fewer.
			AdAppInfoTable.getInstance().deleteAdAppInfo(curAdAppInfoModel.getId());
			FileUtils.deleteFile(curAdAppInfoModel.getApkFileDir());
		}
	}

	/**
	 * 轮询
	 */
	public void onPolling() {
		LogUtils.i("DSP", "<轮询>调用轮询接口, Context[" + mContext + "].");
		
		if (mContext == null) {
			LogUtils.e("DSP", "<轮询>调用轮询接口, 未调用初始化方法, Context[" + mContext + "]为空!");
			return;
		}

		//加载Dsp配置信息
		if (DspConfigManager.getInstance().isAccordLoadDspConfigInfo()) {
			DspConfigManager.getInstance().loadDspConfigInfoForReal(-1, null);
			FileUtils.deleteExpiredCacheFile(getContext());
		}

		// Statistics upload runs on every poll, whether or not the config was reloaded.
		UploadDataManager.getInstance().uploadStatisticsInfo();
	}
	
	/**
	 * 展示广告。
	 * 
	 * @param view 需要添加广告视图的控件
	 * @param groupType 加载广告组的类型
	 * @param groupId 广告位id
	 * @param dspType 要展示的Dsp广告类型
	 * @param iCallback 广告展示回调接口
	 */
	public void showAd(RelativeLayout view,  int groupType, long groupId, int dspType, DspAdApi.ICallback iCallback) {
		LogUtils.i("DSP", "<广告展示>调用展示广告接口准备展示广告, 广告展示Key::->" + mStartLoadAdTime + ", groupType:" + groupType + ", groupId:" + groupId + ".");
		
		//检查调用参数是否为空
		if (mContext == null) {
			LogUtils.e("DSP", "<广告展示>调用展示广告接口准备展示广告, 未调用初始化方法, Context[" + mContext + "]为空!");
			return;
		}
		
		//保存回调接口对象以及广告类型
		mGroupType = groupType;
		mGroupId = groupId;
		mCallback = iCallback;
		
		//检查网络是否可用
		if (!NetworkUtils.isNetworkOK(getContext())) {
			onShowAdFail("", "网络不可用, GorupType[" + mGroupType + "], GorupId[" + mGroupId + "].");
			return;
		}
		
		//添加超时造作任务
		ThreadExecutorProxy.cancel(mShowAdTimeoutRunnable);
		ThreadExecutorProxy.runOnAsyncThread(mShowAdTimeoutRunnable, 60 * 1000); //默认60s超时
		// The start time doubles as the request key. Assigning a new one makes every earlier
		// request's pending loads fail the mStartLoadAdTime == reqKey check, so they are
		// abandoned.
		mStartLoadAdTime = System.currentTimeMillis();
		if (mReqKeyList == null) {
			mReqKeyList = new ArrayList<>();
		}
		mReqKeyList.add(mStartLoadAdTime);
		
		//加载Dsp的本地缓存配置信息
		loadDspConfigListInfo(mStartLoadAdTime, view, dspType);
	}


	//加载Dsp配置信息
	private void loadDspConfigListInfo(final long reqKey, final RelativeLayout baseAdview, final int dspType) {
		LogUtils.i("DSP", "<广告展示>开始加载组ID[" + reqKey + ", " + mReqKeyList + ", " + mGroupId+", "+ dspType + "]对应Dsp配置信息." );
		// Configs are loaded for the group stored by showAd, and the listener decides between
		// failing the request and handing the configs on.
		DspConfigManager.getInstance().loadDspConfigInfoForReal(mGroupId, new DspConfigManager.ILoadDspConfigInfoListener() {
			
			@Override
			public void onFinish(List<DspConfigInfoEntity> configInfoList) {
				// A null or empty config list ends the request through onShowAdFail, which resets
				// the key and fires the failure callback.
				if (configInfoList == null || configInfoList.isEmpty()) {
					onShowAdFail(null, "加载组ID[" + mGroupId + "]对应的DSP配置数据为空, 终止广告展示.");
				} else {
					LogUtils.i("DSP", "<广告展示>加载组ID[" + mGroupId + "]对应Dsp配置信息成功, 配置信息条数[" + configInfoList.size() + "].");

					//根据当前dspType来进行筛选，例如：只展示开屏广告
					List<DspConfigInfoEntity> dspConfigInfoNewList = new ArrayList<>();
					// Keeps only configs whose DSP type equals the requested dspType, so a splash
					// request drops banner configs. An empty result is handled at the top of
					// handleDspConfigInfo.
					for (DspConfigInfoEntity dspConfigInfoEntity : configInfoList) {
						if(dspType == dspConfigInfoEntity.getDspType()){
							dspConfigInfoNewList.add(dspConfigInfoEntity);
						}
					}
					handleDspConfigInfo(reqKey, baseAdview, dspConfigInfoNewList);


				}
			}
			
			@Override
			public void onFail(int responseCode, String errorMsg) {
				onShowAdFail(null, "加载组ID[" + mGroupId + "]对应DSP配置数据失败, 终止广告展示(错误代码[" + responseCode + "], 内容[" + errorMsg + "]).");
				// reqKey is a long, so the call boxes it to Long and resolves to
				// List.remove(Object). The key is removed by value and is never treated as an
				// index.
				if(mReqKeyList != null && mReqKeyList.contains(reqKey)) {
					mReqKeyList.remove(reqKey);
				}
			}
		});
	}
	
	//处理Dsp配置信息
	private void handleDspConfigInfo(final long reqKey, final RelativeLayout view, List<DspConfigInfoEntity> configInfoList) {
		if (configInfoList == null || configInfoList.isEmpty()) {
			onShowAdFail(null, "加载DSP配置数据为空, 终止广告展示.");
			if (mReqKeyList != null && mReqKeyList.contains(reqKey)) {
				mReqKeyList.remove(reqKey);
			}
			return;
		}
		
		LogUtils.i("DSP", "<广告展示>开始过滤不在当前展示时间段内Dsp配置信息, Dsp配置信息数量[" + reqKey + ", " + mReqKeyList + ", " + configInfoList.size() + "].");
		List<DspConfigInfoEntity> dConfigInfoList = new ArrayList<>();
		// Drops null configs and those whose isAvailablePeriod() is false; only the non-null ones
		// outside their period are logged.
		for (DspConfigInfoEntity configInfo : configInfoList) {
			if (configInfo != null && configInfo.isAvailablePeriod()) {
				dConfigInfoList.add(configInfo);
			} else if (configInfo != null) {
				LogUtils.d("DSP", "<筛选Dsp>Dsp不在有效展示时间段内[" + configInfo.getAvailablePeriod() + "], 忽略该Dsp::->" + configInfo.toString());
			}
		}
		
		LogUtils.i("DSP", "<广告展示>完成展示时间段过滤, 开始筛选Dsp配置信息, Dsp配置信息数量[" + dConfigInfoList.size() + "].");
		// Picks at most three configs by weighted random selection. The list passed in is a local
		// copy, which matters because filterDspConfigInfoList sorts it and removes entries from
		// it. The result may be null when nothing was picked.
		dConfigInfoList = filterDspConfigInfoList(3, null, dConfigInfoList);
		if (dConfigInfoList != null && !dConfigInfoList.isEmpty()) {
			
			//根据优先级降序排序
			Collections.sort(dConfigInfoList, new Comparator<DspConfigInfoEntity>() {

				@Override
				public int compare(DspConfigInfoEntity lhs, DspConfigInfoEntity rhs) {
					// Comparing rhs to lhs gives descending order: priorities 5, 9 and 7 become 9,
					// 7 and 5, so the highest priority loads first.
					return Integer.valueOf(rhs.getPriority()).compareTo(Integer.valueOf(lhs.getPriority()));  //降序
				}
			});

			LogUtils.i("DSP", "<广告展示>完成Dsp配置信息筛选, 开始遍历请求Dsp配置信息对应的广告数据, Dsp配置信息数量[" + dConfigInfoList.size() + "], 请求Key::->" + mStartLoadAdTime);
			// Staggers the loads: config i starts after i*10 s and gets (30 - i*10) s to load.
			// With three configs the delays are 0, 10 and 20 s and the timeouts 30, 20 and 10 s,
			// so each window ends 30 s after the request began. At most three configs arrive, so
			// the timeout never drops below 10 s.
			for (int i = 0; i < dConfigInfoList.size(); i++) { //根据优先级去进行展示加载
				DspConfigInfoEntity configInfo = dConfigInfoList.get(i);
				// An unrecognised DspId gives a null manager. loadDspAd logs it and skips that
				// config without ending the request.
				BaseAdManager adManager = getDspManagerObject(configInfo.getDspId());
				loadDspAd(reqKey, view, i * 10 * 1000, (30 - i * 10) * 1000, configInfo, adManager);
			}
		} else {
			onShowAdFail(null, "过滤、筛选完后的Dsp配置信息列表为空!");
			if (mReqKeyList != null && mReqKeyList.contains(reqKey)) {
				mReqKeyList.remove(reqKey);
			}
		}
	}

	/**
	 * 随机筛选指定条数的Dsp配置信息, 根据配置信息中的优先级取随机生成的Dsp配置信息
	 *
	 * @param num	要筛选的Dsp配置信息条数
	 * @param resultList	从上一次筛选的结果列表
	 * @param configInfoList	所有配置信息列表
	 */
	public static List<DspConfigInfoEntity> filterDspConfigInfoList(int num, List<DspConfigInfoEntity> resultList, List<DspConfigInfoEntity> configInfoList) {
		// Ends the recursion. When no more picks are wanted or no candidates remain, the picks
		// made so far are returned, which is null if nothing was picked at all.
		if (num <= 0 || configInfoList == null || configInfoList.isEmpty()) {
			LogUtils.u("DSP", "<筛选DSP>随机选择Dsp配置信息列表失败, 已选中的Dsp配置信息数量[" + (resultList != null ? resultList.size() : -1) + "], 要选择的Dsp数量[" + num + "]少于1或Dsp配置信息[" + configInfoList + "]列表为空!");
			return resultList;
		}

		//根据优先级计算出每个配置信息对应的权重值
		Collections.sort(configInfoList);  //根据优先级排序
		LogUtils.d("DSP", "<筛选DSP>==========根据优先级获取Dsp权重值、开始位置、结束位置等信息================");
		int maxWeightValue = 0;
		int endPosition = 0;  //结束位置
		for (DspConfigInfoEntity configInfo : configInfoList) {
			if (configInfo == null) {
				continue;
			}

			// Weights double with each priority step from 5 to 10 (1, 2, 4, 8, 16, 32), so
			// priority 10 is 32 times as likely as priority 5. Any other priority keeps the weight
			// the entity already holds.
			switch (configInfo.getPriority()) {
				case 5:
					configInfo.setWeightValue(1);
					break;
				case 6:
					configInfo.setWeightValue(2);
					break;
				case 7:
					configInfo.setWeightValue(4);
					break;
					
				case 8:
					configInfo.setWeightValue(8);
					break;
					
				case 9:
					configInfo.setWeightValue(16);
					break;
				
				case 10:
					configInfo.setWeightValue(32);
					break;

				default:
					break;
			}
			maxWeightValue = maxWeightValue + configInfo.getWeightValue();

			// Each config owns the range [start, end] directly after the previous config's range.
			// Example: priorities 10, 8 and 5 in that order get ranges [1, 32], [33, 40] and [41,
			// 41], and the total weight is 41.
			configInfo.setStartPosition(endPosition + 1);
			configInfo.setEndPosition(configInfo.getStartPosition() + configInfo.getWeightValue() - 1);

			LogUtils.d("DSP", "<筛选DSP>DspId[" + configInfo.getDspId() + "], 广告位Id[" + configInfo.getAdSoltId() + "], 优先级[" + configInfo.getPriority() + "], 权重值[" + configInfo.getWeightValue() + "], 取值区间[" + configInfo.getStartPosition() + ", " + configInfo.getEndPosition() + "], 前个Dsp结束位置[" + endPosition + "]");
			endPosition = configInfo.getEndPosition();
		}

		//随机生成一个1-最大权重值的数据
		Random random = new Random();
		// Draws a value from 1 to the total weight inclusive, and nextInt needs that total to be
		// positive. With the total of 41 above, a draw of 35 falls in [33, 40] and picks the
		// priority-8 config.
		int curPosition = random.nextInt(maxWeightValue) + 1;

		//根据生成的随机数在拿取出的Dsp信息条数中，寻找对应的Dsp
		DspConfigInfoEntity curConfigInfo = null;
		for (DspConfigInfoEntity configInfo : configInfoList) {
			if (configInfo != null && configInfo.getStartPosition() <= curPosition && curPosition <= configInfo.getEndPosition()) {
				curConfigInfo = configInfo;
				break;
			}
		}

		LogUtils.d("DSP", "<筛选DSP>根据总权重值[" + maxWeightValue + "]生成的随机数[" + curPosition + "]挑选出的Dsp数据:" + (curConfigInfo != null ? curConfigInfo.toString() : "null"));
		// If no range holds the draw, selection stops with the picks made so far.
		if (curConfigInfo == null) { //如果对应的随机数没有对应的配置信息，则直接返回结果
			return resultList;
		}

		if (resultList == null) {
			resultList = new ArrayList<>();
		}

		resultList.add(curConfigInfo);
		// Reaching num ends selection, so with num 3 the caller gets at most three configs.
		if (resultList.size() >= num) { //满足条件，则返回轮选出来的结果
			LogUtils.d("DSP", "<筛选DSP>筛选Dsp列表完成, 要筛选Dsp数量:[" + num + "], 已经筛选出的Dsp数量[" + resultList.size() + "]");
			return resultList;
		}

		//如果不满足条件的话，则把挑选出来的Dsp对应的配置信息删除，进行下次配置信息筛选
		for (int i = configInfoList.size() - 1; i >= 0; i--) {
			DspConfigInfoEntity configInfo = configInfoList.get(i);
			if (configInfo == null || TextUtils.isEmpty(configInfo.getDspId()) || configInfo.getDspId().equals(StringUtils.toString(curConfigInfo.getDspId()))) {
				configInfoList.remove(i);
			}
		}

		LogUtils.d("DSP", "<筛选DSP>筛选单个Dsp完成, 要筛选Dsp数量:[" + num + "], 已经筛选出的Dsp数量[" + resultList.size() + "], 剩余可选择的Dsp配置信息数量:[" + configInfoList.size() + "].");
		// Recurses on the shrunken list. Each level removes at least the picked entry, so the
		// depth is bounded by the list size.
		return filterDspConfigInfoList(num, resultList, configInfoList);
	}
	
	/**
	 * 获取Dsp对应BaseAdManager对象
	 * 
	 * @return Dsp对应BaseAdManager对象
	 */
	public static BaseAdManager getDspManagerObject(String dspId) {
		BaseAdManager adManager = null;

		// Each manager class decides whether it owns the id. They are checked in this fixed order,
		// the first match wins, and a new manager instance is created on every call.
		if (Ad360Mananger.isCurrentDsp(dspId)) {
			// 360管理类
			adManager = new Ad360Mananger();

		} else if (AdViewManager.isCurrentDsp(dspId)) { 
			// AdView管理类
			adManager = new AdViewManager();

		} else if (BaiDuMananger.isCurrentDsp(dspId)) { 
			// 百度管理类
			adManager = new BaiDuMananger();
		}else if (BaseHuZhongManager.isCurrentDsp(dspId)) {
			// 广点通管理类
			adManager = new HuZhongGDTManager();
		} else if (KDXFManager.isCurrentDsp(dspId)) { 
			// 讯飞管理类
			adManager = new KDXFManager();
		}  else if (SouGouManager.isCurrentDsp(dspId)) { 
			// 搜狗管理类
			adManager = new SouGouManager();
		} else if (QiJiManager.isCurrentDsp(dspId)) { 
			// 其集管理类
			adManager = new QiJiManager();
		}else if (SSPManager.isCurrentDsp(dspId)) { 
			// SSP管理类
			adManager = new SSPManager();
		}

		// Returns null for an unknown id. clickAd then falls back to the raw, unexpanded URLs, and
		// loadDspAd skips the config.
		if (adManager == null) {
			LogUtils.u("DSP", "<广告展示>通过DspId[" + dspId + "]无法进行识别!");
		}
		
		return adManager;
	}
	
	/**
	 * 点击Dsp广告
	 * 
	 * @param zzAdEntity	广告数据
	 */
	public static void clickAd(final ZZAdEntity zzAdEntity, final Map<String, Integer> clickCoordinatesMap) {
		long curTime = System.currentTimeMillis();
		// The gap is measured from the previous call even when that call was dropped. Example:
		// taps at 0, 300 and 900 ms handle the first and third taps, because 300 - 0 < 500 but 900
		// - 300 >= 500.
		long differTime = curTime - lastClickTime;
		lastClickTime = System.currentTimeMillis();
		if (differTime < 500) {
			return;
		}

		final Context context = getInstance().getContext();
		// For DSP type 3, which adShowCount counts as splash, a CLOSE_DSP_AD broadcast with "ad"
		// set to false is sent through the application context before the click is processed.
		if (context != null && zzAdEntity != null && zzAdEntity.getDspType() == 3) {
			Intent in = new Intent("com.action.CLOSE_DSP_AD");
			in.putExtra("ad", false);
			context.getApplicationContext().sendBroadcast(in);
		}

		if (context == null || zzAdEntity == null) {
			LogUtils.e("DSP", "<广告点击>点击的广告信息对象zzAdEntity[" + zzAdEntity + "]或context[" + context + "]为空!");
			return;
		}

		// Click coordinates and event time are stored on the entity before the click statistic is
		// uploaded, so the upload carries them.
		zzAdEntity.setClickCoordinatesMap(clickCoordinatesMap);
		zzAdEntity.setEventTime(System.currentTimeMillis());
		//上传广告点击数据监控
		StatisticsUtils.uploadAdClick(context, zzAdEntity);

		//获取当前Dsp对应的广告管理帮助类对象
		final BaseAdManager adManager = getDspManagerObject(zzAdEntity.getDspId());
		
		//尝试使用DeepLink地址直接跳转到落地页
		if (!TextUtils.isEmpty(zzAdEntity.getDeepLink())) {
			// The deep link is macro-expanded when a manager exists. A successful launch reports a
			// deep-link click and a jump and ends the click here; otherwise handling falls through
			// to the checks below.
			String deepLinkUrl = (adManager != null) ? adManager.handleMacroUrl(zzAdEntity, zzAdEntity.getDeepLink()) : zzAdEntity.getDeepLink();
			if (AppUtils.gotoApp(context, deepLinkUrl)) {
				StatisticsUtils.uploadDeepLinkAdClick(context, zzAdEntity);
				StatisticsUtils.uploadAdJump(context, zzAdEntity);
				LogUtils.i("DSP", "<广告点击>点击的广告成功, 使用DeepLinke地址跳转到落地页[" + deepLinkUrl + "]成功.");
				return;
			}

			LogUtils.i("DSP", "<广告点击>点击的广告成功, 准备使用DeepLinke地址跳转到落地页[" + deepLinkUrl + "]失败.");
		}
		
		//下载过的应用使用下载时记录的包名
		if(DownloadFileManager.mapOpen.containsKey(zzAdEntity.getDownloadUrl())) {
			// A package name recorded when this download URL was fetched overrides the ad's own
			// package name, so the installed check looks for the app that was actually downloaded.
			zzAdEntity.setPackageName(DownloadFileManager.mapOpen.get(zzAdEntity.getDownloadUrl()));
		}
		//校验当前点击广告是否已经安装的情况
		if (zzAdEntity.isInstalled(context)) {
			//点击APK类广告后，如果已经安装了，直接启动应用
			StatisticsUtils.uploadAdOpen(context, zzAdEntity);
			// An installed app is opened directly and reported as an open, whatever the ad's
			// action type.
			LogUtils.i("DSP", "<点击>点击的广告[" + zzAdEntity.getPackageName() + "]已经安装, 正打开应用中.");
			AppUtils.safeStartActivity(context, zzAdEntity.getPackageName());
			return;
		}
		
		//根据广告的打开类型进行跳转处理
		switch (zzAdEntity.getActionType()) {
			// Inner browser: DetailWebView starts in a new task, which Android requires when an
			// activity is started from a non-activity context. The entity reaches the view through
			// a static field, not through the intent.
			case ZZAdEntity.ACTION_TYPE_BROWSER_INNER: //内部浏览器 

				final String openUrl = (adManager != null) ? adManager.handleMacroUrl(zzAdEntity, zzAdEntity.getDetailUrl()) : zzAdEntity.getDetailUrl();
				LogUtils.i("DSP", "<广告点击>点击的广告成功, 使用WebView展示落地页[" + openUrl + "].");
				
				//暂时默认立刻发送数据监控
				StatisticsUtils.uploadAdJump(context, zzAdEntity);
				
				//处理下载完成统计
				if (adManager != null) {
					adManager.handleMacroUrlForDown(zzAdEntity);
				}

				Intent webviewIntent = new Intent(context, DetailWebView.class);
				webviewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				webviewIntent.putExtra("url", openUrl);
				DetailWebView.mZZAdEntity = zzAdEntity;
				context.startActivity(webviewIntent);
				break;
			
			case ZZAdEntity.ACTION_TYPE_BROWSER_OUTER:  //系统浏览器

				final String detailUrl = (adManager != null) ? adManager.handleMacroUrl(zzAdEntity, zzAdEntity.getDetailUrl()) : zzAdEntity.getDetailUrl();
				LogUtils.i("DSP", "<广告点击>点击的广告成功, 启动浏览器展示落地页[" + detailUrl + "].");
				
				//暂时默认立刻发送数据监控
				StatisticsUtils.uploadAdJump(context, zzAdEntity);
				
				// System browser: the jump statistic is sent before the browser is opened, and
				// nothing here checks whether the browser actually opened.
				AppUtils.gotoBrowser(context, detailUrl);
				break;
			
			case ZZAdEntity.ACTION_TYPE_DOWNLOAD: //直接下载
				handleDownloadAd(context, adManager, zzAdEntity, clickCoordinatesMap);
				break;
				
			// Second-request download. The request runs as a ThreadExecutorProxy task; on success
			// secondReqest rewrites the entity into a direct download, and then the normal
			// download path runs.
			case ZZAdEntity.ACTION_TYPE_DOWNLOAD_SECOND_REQ: //二次请求下载
				if (TextUtils.isEmpty(zzAdEntity.getDownloadUrl())) {
					LogUtils.u("DSP", "<广告点击>点击下载二次广告失败, 二次请求链接为空.");
					return;
				}
				
				if (LogUtils.sIS_SHOW_LOG) {
					LogUtils.i("DSP", "<广告点击>点击了下载类二次请求广告, 点击链接::->" + zzAdEntity.getDownloadUrl());
				}
				ThreadExecutorProxy.execute(new Runnable() {

					@Override
					public void run() {
						// The download URL is macro-expanded before the request, so secondReqest
						// sends the expanded link.
						zzAdEntity.setDownloadUrl((adManager != null) ? adManager.handleMacroUrl(zzAdEntity, zzAdEntity.getDownloadUrl()) : zzAdEntity.getDownloadUrl());
						if (secondReqest(context, zzAdEntity))
							handleDownloadAd(context, adManager, zzAdEntity, clickCoordinatesMap);
					}
				});
				
				break;

			default:
				LogUtils.u("DSP", "<广告点击>点击广告[" + zzAdEntity.getDspId() + "]失败, 广告打开类型[" + zzAdEntity.getActionType() + "]不支持.");
				break;
		}
	}
	
	//直接下载APK类广告
	private static void handleDownloadAd(Context context, BaseAdManager adManager, ZZAdEntity zzAdEntity, final Map<String, Integer> clickCoordinatesMap) {
		String downloadUrl = (zzAdEntity != null) ? zzAdEntity.getDownloadUrl() : null;
		if (TextUtils.isEmpty(downloadUrl)) {
			LogUtils.u("DSP", "<广告点击>点击下载" + ((zzAdEntity != null && zzAdEntity.getActionType() == ZZAdEntity.ACTION_TYPE_DOWNLOAD_SECOND_REQ) ? "二次" : "") + "广告失败, " + ((zzAdEntity != null) ? "下载链接" : "广告信息对象") + "为空.");
			return;
		}
		
		try {
			//获取当前下载链接的数据
			AdAppInfoModel queryAdAppInfoModel = new AdAppInfoModel();
			queryAdAppInfoModel.setDownloadUrl(downloadUrl);
			// Looks up an earlier download of the same URL, and only the first matching record is
			// used.
			List<AdAppInfoModel> appInfoList = AdAppInfoTable.getInstance().queryAdAppInfo(queryAdAppInfoModel);
			AdAppInfoModel adAppInfoModel = (appInfoList != null && !appInfoList.isEmpty()) ? appInfoList.get(0) : null;
			if (adAppInfoModel != null) {
				//检查当前apk安装包的完整性
				String packageName = AppUtils.isApkFileComplete(context, adAppInfoModel.getApkFileDir());  //完整时返回包名
				if (!TextUtils.isEmpty(packageName)) {
					// The install path runs when the ad already names a package or when the file's
					// package is not installed. Only when the ad has no package name and the
					// package is installed is the app opened instead.
					if (!TextUtils.isEmpty(zzAdEntity.getPackageName()) || !AppUtils.isAppExist(context, packageName)) { //只完成下载，没有安装
						//当前广告信息中包名没有值
						if (TextUtils.isEmpty(zzAdEntity.getPackageName()))
							zzAdEntity.setPackageName(packageName);
						
						//上传发送的数据
						List<String> startInstallList = null;
						if (adAppInfoModel.getZZAdEntity() != null)
							startInstallList = adAppInfoModel.getZZAdEntity().getEventStartInstallUrlList();
						
						// Start-install tracking URLs saved with the downloaded record take
						// precedence. The current ad's own URLs are macro-expanded only when none
						// were saved, and install-failure URLs below follow the same rule.
						if (startInstallList != null && !startInstallList.isEmpty()) {
							zzAdEntity.setEventStartInstallUrlList(startInstallList);
						} else {
							zzAdEntity.setEventStartInstallUrlList((adManager != null) ? adManager.handleMacroUrl(zzAdEntity, zzAdEntity.getEventStartInstallUrlList()) : zzAdEntity.getEventStartInstallUrlList());
						}
						
						StatisticsUtils.uploadAdStartInstalled(context, zzAdEntity, true);
						// A false return from installApk adds the install-failure statistic; the
						// start-install statistic has already been sent in either case.
						if (!AppUtils.installApk(context, adAppInfoModel.getApkFileDir())) {
							List<String> installFaildUrlList = null;
							if (adAppInfoModel.getZZAdEntity() != null)
								installFaildUrlList = adAppInfoModel.getZZAdEntity().getEventInstallFaildUrlList();
							
							if (installFaildUrlList != null && !installFaildUrlList.isEmpty()) {
								zzAdEntity.setEventInstallFaildUrlList(installFaildUrlList);
							} else {
								zzAdEntity.setEventInstallFaildUrlList((adManager != null) ? adManager.handleMacroUrl(zzAdEntity, zzAdEntity.getEventInstallFaildUrlList()) : 
									zzAdEntity.getEventInstallFaildUrlList());
							}
							StatisticsUtils.uploadAdInstallFaild(context, zzAdEntity);
						}
						
						// Only records with a positive id are updated. The download-complete time
						// is set only if none is recorded yet, while the stored ad JSON is always
						// replaced with the current entity.
						if (adAppInfoModel.getId() > 0) {
							//更新下载完成时间及广告数据
							AdAppInfoModel updateAdAppInfoModel = new AdAppInfoModel();
							updateAdAppInfoModel.setId(adAppInfoModel.getId());
							
							if (adAppInfoModel.getDownloadCompTime() <= 0)
								updateAdAppInfoModel.setDownloadCompTime(System.currentTimeMillis());
							updateAdAppInfoModel.setExtInfo(StringUtils.toString(ZZAdEntity.generateJsonObjectToDB(zzAdEntity))); //始终更新为最新的广告数据
							
							AdAppInfoTable.getInstance().updateAdAppInfo(updateAdAppInfoModel);
						}
					} else {
						//打开应用(不会更新安装时间等数据)

						zzAdEntity.setPackageName(packageName);
						
						//上传应用打开监控数据
						zzAdEntity.setEventOpenUrlList((adManager != null) ? adManager.handleMacroUrl(zzAdEntity, zzAdEntity.getEventOpenUrlList()) : zzAdEntity.getEventOpenUrlList());
						StatisticsUtils.uploadAdOpen(context, zzAdEntity);
						
						//打开当前应用
						AppUtils.safeStartActivity(context, zzAdEntity.getPackageName());
						
						LogUtils.i("DSP", "<点击>点击的广告[" + zzAdEntity.getPackageName() + "]已经安装, 正打开应用中.");
					}
					// Both branches return here, so a complete local APK never triggers a new
					// download.
					return;
				}
			}
			
			//进行下载
			final String actClickDownUrl = (adManager != null) ? adManager.handleMacroUrl(zzAdEntity, zzAdEntity.getDownloadUrl()) : zzAdEntity.getDownloadUrl();
			LogUtils.i("DSP", "<广告点击>点击的广告成功, 通过下载链接[" + actClickDownUrl + "]进行下载.");
			
			//处理下载完成统计
			if (adManager != null) {
				adManager.handleMacroUrlForDown(zzAdEntity);
			}
			DownloadFileManager.clickApkAd(context, actClickDownUrl, zzAdEntity);
		} catch (Throwable e) {
			LogUtils.u("DSP", "点击下载" + ((zzAdEntity != null && zzAdEntity.getActionType() == ZZAdEntity.ACTION_TYPE_DOWNLOAD_SECOND_REQ) ? "二次" : "") + "广告异常.", e);
		}
	
	}
	
	//执行二次请求
	private static boolean secondReqest(Context context, ZZAdEntity zzAdEntity) {
		String downloadUrl = (zzAdEntity != null) ? zzAdEntity.getDownloadUrl() : null;
		if (TextUtils.isEmpty(downloadUrl)) {
			return false;
		}
		
		try {
			//上传二次请求上报
			StatisticsUtils.uploadDSecondReq(context, zzAdEntity);
			
			//发送二次请求
			String responseInfo = ZZHttpRequestUtils.sendHttpRequestForSync(getInstance().getContext(), null, downloadUrl, THttpRequest.PROTOCOL_POST, null, false);
			// An empty response counts as a failed second request: the failure statistic is sent
			// and the download is not started.
			if (TextUtils.isEmpty(responseInfo)) {
				LogUtils.u("DSP", "<广告点击>二次请求[" + zzAdEntity.getAdxDspId() + "]失败, 通过链接[" + downloadUrl + "]响应的信息为空.");
				
				//上传响应为空的数据监控
				StatisticsUtils.uploadDSecondReqFail(context, zzAdEntity);
				return false;
			}
			
			if (LogUtils.sIS_SHOW_LOG) {
				LogUtils.i("DSP", "<广告点击>下载二次请求, 通过链接[" + downloadUrl + "]请求到的数据::->" + responseInfo);
			}
			
			//处理请求到的数据
			JSONObject responseJSONObject = new JSONObject(responseInfo);
			// The response must be a JSON object whose "data" object holds "dstlink", the link to
			// download, and optionally "clickid". A missing data node or an empty dstlink is
			// reported as a failure.
			if (responseJSONObject.has("data")) {
				JSONObject dataJSONObject = responseJSONObject.optJSONObject("data");
				String clickId = JSONUtils.optString(dataJSONObject, "clickid"); //二次请求响应的点击Id号
				String dstLink = JSONUtils.optString(dataJSONObject, "dstlink"); //二次请求响应的目标链接
				
				if (TextUtils.isEmpty(dstLink)) {
					LogUtils.u("DSP", "<广告点击>二类请求[" + zzAdEntity.getAdxDspId() + "]失败, 通过链接[" + downloadUrl + "]响应dstlink节点数据为空.");
					
					//上传响应为空的数据监控
					StatisticsUtils.uploadDSecondReqFail(context, zzAdEntity);
					return false;
				}
				
				//使用二次请求的数据替换原来请求到的数据
				zzAdEntity.setDownloadUrl(dstLink);
				zzAdEntity.setActionType(ZZAdEntity.ACTION_TYPE_DOWNLOAD);
				zzAdEntity.setDownClickId(clickId);
				
				//上传二次请求成功的数据监控
				StatisticsUtils.uploadDSecondReqSuccess(context, zzAdEntity);
				return true;
			} else {
				LogUtils.u("DSP", "<广告点击>二类请求[" + zzAdEntity.getAdxDspId() + "]失败, 通过二次请求链接[" + downloadUrl + "]响应数据无data节点, 响应信息::->" + responseInfo);
				
				//上传二次响应头data节点为空的的广告数据结构
				StatisticsUtils.uploadDSecondReqFail(context, zzAdEntity);
			}
		} catch (Throwable e) {
			// A response that is not JSON throws from the JSONObject constructor and ends here, so
			// it is reported as a failed second request.
			LogUtils.u("DSP", "<广告点击>二次请求失败, 通过链接[" + downloadUrl + "]二次请求异常.", e);
			
			//上传二次请求失败的数据监控
			StatisticsUtils.uploadDSecondReqFail(context, zzAdEntity);
		}
		
		return false;
	}
	
	/**===========================内部实现方法(业务接口实现方法、功能处理方法)=================================**/
	
	public Context getContext() {
		// Only logs before init and still returns null, so callers must check the result
		// themselves.
		if (mContext == null) {
			LogUtils.u("DSP", "<异常>DspAdManager.getContext()返回null.");
		}
		
		return mContext;
	}
	
	/**
	 * 广播接收者回调接口
	 * 
	 * @param receiver
	 * @param intent
	 */
	public void onActionReceiver(BroadcastReceiver receiver, Intent intent) {
		// Forwards the same intent, in this fixed order, to each format manager that exists and
		// then to DetailWebView.
		if (mInterstitialManager != null) {
			mInterstitialManager.onActionReceiver(receiver, intent);
		}

		if (mBannerManager != null) {
			mBannerManager.onActionReceiver(receiver, intent);
		}

		if (mSplashManager != null) {
			mSplashManager.onActionReceiver(receiver, intent);
		}
		
		DetailWebView.onActionReceiver(receiver, intent);
	}
	
	//注册广播
	private void registerReceiver() {
		LogUtils.i("DSP", "<初始化>注册广播接收器.");
		// 注册BroadcastReceiver
		mAppBroadcastReceiver = new AppBroadcastReceiver();
		IntentFilter appFilter = new IntentFilter();
		appFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		// Package-added broadcasts carry a package: data URI, so the filter needs the "package"
		// scheme to match them.
		appFilter.addDataScheme("package");
		// Registered on mContext and unregistered in onDestory through the same context.
		mContext.registerReceiver(mAppBroadcastReceiver, appFilter);
	}
	
	//注销广播
	private void unRegisterReceiver() {
		LogUtils.i("DSP", "<回收>注销广播接收器.");
		// Each receiver is unregistered only when it is present and is then cleared, so calling
		// onDestory twice does not unregister the same receiver again.
		if (mDspBroadcastReceiver != null && mContext != null) {
			mContext.unregisterReceiver(mDspBroadcastReceiver);
			mDspBroadcastReceiver = null;
		}
		
		if (mAppBroadcastReceiver != null && mContext != null) {
			mContext.unregisterReceiver(mAppBroadcastReceiver);
			mAppBroadcastReceiver = null;
		}
	}
	
	/**
	 * 加载的Dsp广告信息
	 * 
	 * @param reqKey	加载广告数据的Key
	 * @param baseAdview	展示广告的控件
	 * @param loadDelay	加载资源延时时长
	 * @param loadTimeout	加载资源超时时长
	 * @param dspConfigInfoEntity	Dsp配置信息
	 * @param adManager	Dsp对应的广告管理类对象
	 */
	private void loadDspAd(final long reqKey, final RelativeLayout baseAdview, long loadDelay, long loadTimeout, final DspConfigInfoEntity dspConfigInfoEntity, final BaseAdManager adManager) {
		// A null manager, meaning an unrecognised DspId, skips only this config. The request still
		// waits for the other configs or for the timeout.
		if (dspConfigInfoEntity == null || adManager == null) {
			LogUtils.u("DSP", "<广告展示>加载DSP对应广告信息失败, 通过DspId[" + (dspConfigInfoEntity != null ? dspConfigInfoEntity.getDspId() : "配置信息为空") + "]无法进行识别Dsp.");
			return;
		}
		LogUtils.i("DSP", "<广告展示>开始加载DSP对应广告信息, Dsp配置信息[" + reqKey + "," + dspConfigInfoEntity.toString() + "]--对应DSP管理类对象[" + adManager + "]--加载资源延时时长[" + loadDelay + "]--加载资源超时时长[" + loadTimeout + "]---请求Key[" + mStartLoadAdTime + "].");
		
		// 进行Dsp广告信息加载
		StatisticsUtils.uploadAdRequest(getContext(), dspConfigInfoEntity, mGroupType, mGroupId);
		// The listener gets onAdInfoFinish with the ad data and onAdImageFinish when its resources
		// are ready. At each step it decides whether the request still wants the result.
		adManager.loadAdInfo(loadDelay, loadTimeout, dspConfigInfoEntity, new ILoadAdListener() {

			@Override
			public void onAdInfoFinish(ZZAdEntity zzAdEntity) {
				if (zzAdEntity == null) {
					LogUtils.e("DSP", "<广告展示>加载DSP[" + ((dspConfigInfoEntity != null) ? dspConfigInfoEntity.getDspId() : "null") + "]对应广告信息完成, 返回的广告信息对象为空!");
					StatisticsUtils.uploadAdAban(getContext(), zzAdEntity, dspConfigInfoEntity);
					return;
				}
				
				// Group fields are read when the callback runs, so they reflect the latest showAd.
				zzAdEntity.setGroupType(mGroupType);
				zzAdEntity.setGroupId(mGroupId);
				//上传广告获取成功的数据监控
				StatisticsUtils.uploadAdPull(getContext(), zzAdEntity);

				// The result counts only while this request is current. mStartLoadAdTime must
				// still equal its key, not reset by a success, a failure or a newer showAd, and
				// the key must still be listed. Otherwise the entity is told to stop downloading
				// resources and is reported as abandoned.
				if (mStartLoadAdTime == reqKey && mReqKeyList != null && mReqKeyList.contains(reqKey)) { //判断是否要终止广告展示
					if (!zzAdEntity.isValidAd(mContext)) {
						zzAdEntity.setIsStopResDownload(true);
						LogUtils.e("DSP", "<广告展示>加载DSP[" + zzAdEntity.getDspId() + "]对应广告信息完成, 广告信息无效, 停止资源加载!");
						
						//上传广告失败请求的数据监控
						StatisticsUtils.uploadAdAban(getContext(), zzAdEntity, dspConfigInfoEntity);
						return;
					}

					LogUtils.i("DSP", "<广告展示>加载DSP[" + zzAdEntity.getDspId() + ", " + reqKey + ", " + mReqKeyList + "]对应广告信息完成, 请求Key[" + mStartLoadAdTime + "].");
					//缓存广告数据
					List<ZZAdEntity> adList = mAdInfoMap.get(String.valueOf(mStartLoadAdTime));
					if (adList == null) {
						adList = new ArrayList<ZZAdEntity>();
					}
					adList.add(zzAdEntity);
					mAdInfoMap.put(String.valueOf(mStartLoadAdTime), adList);
				} else {
					LogUtils.e("DSP", "<广告展示>此次广告展示已经处理完成, 终止加载DspId[" + ((dspConfigInfoEntity != null) ? dspConfigInfoEntity.getDspId() : "null") + "]广告数据完成之后流程!");
					zzAdEntity.setIsStopResDownload(true);
					//上传广告失败的数据监控(已经加载完成的广告信息)
					StatisticsUtils.uploadAdAban(getContext(), zzAdEntity, dspConfigInfoEntity);
				}
			}

			@Override
			public void onAdImageFinish(final ZZAdEntity zzAdEntity) {
				// 展示量累加
				adShowCount(zzAdEntity);
				// The show count above is added before this check, so it also counts results that
				// are then abandoned.
				if (mStartLoadAdTime == reqKey && mReqKeyList != null && mReqKeyList.contains(reqKey)) { //判断是否要终止广告展示
					if (zzAdEntity == null || !zzAdEntity.isValidAd(mContext)) {
						LogUtils.e("DSP", "<广告展示>加载DSP[" + ((zzAdEntity != null) ? zzAdEntity.getDspId() : "null") + "]对应广告资源完成, 返回的广告信息对象[" + zzAdEntity + "]为空或广告无效!");
						//上传广告失败的数据监控
						StatisticsUtils.uploadAdAban(getContext(), zzAdEntity, dspConfigInfoEntity);
						return;
					}

					LogUtils.i("DSP", "<广告展示>加载DSP[" + zzAdEntity.getDspId() + ", " + reqKey + ", " + mReqKeyList + "]对应广告资源完成, 准备展示广告, 请求Key[" + mStartLoadAdTime + "].");
					String adInfoKey = String.valueOf(mStartLoadAdTime);
					// The first entity to finish its resources wins. The key is read, and then
					// mStartLoadAdTime is cleared, so every other DSP's later callback for this
					// request fails the check.
					mStartLoadAdTime = 0;

					List<ZZAdEntity> adList = mAdInfoMap.get(adInfoKey);
					// The cached list is removed and every other entity in it is recycled; the
					// winner is skipped by reference comparison.
					mAdInfoMap.remove(adInfoKey);

					if (adList != null && !adList.isEmpty()) {
						for (ZZAdEntity adEntity : adList) {
							if (adEntity != null && adEntity != zzAdEntity) {
								LogUtils.d("DSP", "<广告展示>加载DSP[" + zzAdEntity.getDspId() + "]对应广告资源完成, 停止其它Dsp广告资源加载, 广告信息::->" + adEntity.toString());
								adEntity.recycle();
							}
						}
						adList.clear();
					}
					zzAdEntity.setGroupType(mGroupType);
					zzAdEntity.setGroupId(mGroupId);
					// show dispatches by ad type, reports success and removes reqKey from
					// mReqKeyList.
					show(reqKey, zzAdEntity, baseAdview);

				} else {
					StringBuilder sb = new StringBuilder();
					sb.append("<广告展示>此次广告展示处理完成, 终止该次[");
					sb.append(reqKey);
					sb.append("]DspId[");
					sb.append((dspConfigInfoEntity != null) ? dspConfigInfoEntity.getDspId() : "null");
					sb.append("]广告资源加载完成之后流程!");
					LogUtils.e("DSP", sb.toString());

					//上传广告获取失败的数据监控
					StatisticsUtils.uploadAdAban(getContext(), zzAdEntity, dspConfigInfoEntity);
				}
			}

			@Override
			public void onAdFail(int responseCode) {
				// A DSP failure is only logged. The request ends when another DSP succeeds or when
				// the 60-second timeout fires.
				LogUtils.i("DSP", "<广告展示>加载DSP[" +((dspConfigInfoEntity != null) ? dspConfigInfoEntity.getDspId() : "null") + "]广告加载异常, 终止广告.");
			}
		});
	}
	
	/**
	 * 加载的Dsp广告信息
	 * 
	 * @param adViewContent	展示广告的控件
	 * @param loadDelay	加载资源延时时长
	 * @param loadTimeout	加载资源超时时长
	 * @param dspConfigInfoEntity	Dsp配置信息
	 * @param adManager	Dsp对应的广告管理类对象
	 * @param adListener	广告加载回调接口
	 */
	public void loadAdFromActivity(final RelativeLayout adViewContent, long loadDelay, long loadTimeout, final DspConfigInfoEntity dspConfigInfoEntity, final BaseAdManager adManager, final ILoadAdListener adListener) {
		// Variant for callers that drive one load themselves. It has no request-key check, each
		// callback goes to adListener first, and a valid ad whose resources have loaded is shown
		// at once.
		if (dspConfigInfoEntity == null || adManager == null) {
			LogUtils.e("DSP", "<广告展示>加载DSP对应广告信息失败, 调用参数dspConfigInfoEntity[" + dspConfigInfoEntity + "]或adManager[" + adManager + ", " + ((dspConfigInfoEntity != null) ? dspConfigInfoEntity.toString() : "null") + "]为空!");
			return;
		}
		LogUtils.i("DSP", "<广告展示>开始加载DSP对应广告信息, Dsp配置信息[" + dspConfigInfoEntity.toString() + "]--对应DSP管理类对象[" + adManager + "]--加载资源延时时长[" + loadDelay + "]--加载资源超时时长[" + loadTimeout + "]---请求Key[" + mStartLoadAdTime + "].");
		
		// 进行Dsp广告信息加载
		StatisticsUtils.uploadAdRequest(getContext(), dspConfigInfoEntity, mGroupType, mGroupId);
		adManager.loadAdInfo(loadDelay, loadTimeout, dspConfigInfoEntity, new ILoadAdListener() {

			@Override
			public void onAdInfoFinish(ZZAdEntity zzAdEntity) {
				// adListener receives the entity before any validity check, including a null or
				// invalid one.
				if (adListener != null)
					adListener.onAdInfoFinish(zzAdEntity);
				
				if (zzAdEntity != null) {
					zzAdEntity.setGroupType(mGroupType);
					zzAdEntity.setGroupId(mGroupId);
				}
				//上传广告获取的数据监控
				StatisticsUtils.uploadAdPull(getContext(), zzAdEntity);

				if (zzAdEntity == null) {
					LogUtils.u("DSP", "<广告展示>加载DSP[" + ((dspConfigInfoEntity != null) ? dspConfigInfoEntity.getDspId() : "null") + "]对应广告信息完成, 返回的广告信息对象为空!");
					StatisticsUtils.uploadAdAban(getContext(), zzAdEntity, dspConfigInfoEntity);
					return;
				}

				if (!zzAdEntity.isValidAd(mContext)) {
					zzAdEntity.setIsStopResDownload(true);
					LogUtils.e("DSP", "<广告展示>加载DSP[" + zzAdEntity.getDspId() + "]对应广告信息完成, 广告信息无效, 停止资源加载!");
					
					//上传广告失败请求的数据监控
					StatisticsUtils.uploadAdAban(getContext(), zzAdEntity, dspConfigInfoEntity);
					return;
				}

				LogUtils.i("DSP", "<广告展示>加载DSP[" + zzAdEntity.getDspId() + "]对应广告信息完成, 请求Key[" + mStartLoadAdTime + "].");
				// Cached under the current mStartLoadAdTime, which is 0 when no showAd request is
				// in progress.
				List<ZZAdEntity> adList = mAdInfoMap.get(String.valueOf(mStartLoadAdTime));
				if (adList == null) {
					adList = new ArrayList<ZZAdEntity>();
				}
				adList.add(zzAdEntity);
				mAdInfoMap.put(String.valueOf(mStartLoadAdTime), adList);
			}

			@Override
			public void onAdImageFinish(final ZZAdEntity zzAdEntity) {
				// 展示量累加
				adShowCount(zzAdEntity);
				if (adListener != null)
					adListener.onAdImageFinish(zzAdEntity);
				if (zzAdEntity == null || !zzAdEntity.isValidAd(mContext)) {
					LogUtils.e("DSP", "<广告展示>加载DSP[" + ((zzAdEntity != null) ? zzAdEntity.getDspId() : "null") + "]对应广告资源完成, 返回的广告信息对象["+zzAdEntity+"]为空或广告无效!");
					//上传广告失败的数据监控
					StatisticsUtils.uploadAdAban(getContext(), zzAdEntity, dspConfigInfoEntity);
					return;
				}

				LogUtils.i("DSP", "<广告展示>加载DSP[" + zzAdEntity.getDspId()  + "]对应广告资源完成, 准备展示广告, 请求Key[" + mStartLoadAdTime + "].");
				String adInfoKey = String.valueOf(mStartLoadAdTime);
				mStartLoadAdTime = 0;

				List<ZZAdEntity> adList = mAdInfoMap.get(adInfoKey);
				mAdInfoMap.remove(adInfoKey);

				if (adList != null && !adList.isEmpty()) {
					for (ZZAdEntity adEntity : adList) {
						if (adEntity != null && adEntity != zzAdEntity) {
							LogUtils.d("DSP", "<广告展示>加载DSP[" + zzAdEntity.getDspId() + "]对应广告资源完成, 停止其它Dsp广告资源加载, 广告信息::->" + adEntity.toString());
							adEntity.recycle();
						}
					}
					adList.clear();
				}
				zzAdEntity.setGroupType(mGroupType);
				zzAdEntity.setGroupId(mGroupId);
				// Passes reqKey 0, which only matches a listed key equal to 0, so it normally
				// leaves mReqKeyList untouched.
				show(0, zzAdEntity, adViewContent);
			}

			@Override
			public void onAdFail(int responseCode) {
				if (adListener != null)
					adListener.onAdFail(responseCode);
				LogUtils.i("DSP", "<广告展示>加载DSP[" + ((dspConfigInfoEntity != null) ? dspConfigInfoEntity.getDspId() : "null") + "]广告加载异常, 终止广告.");
			}
		});
	}

	/**
	 * Dispatches to banner or interstitial without a target view. Any other type, including
	 * splash, ends the request through onShowAdFail.
	 */
	private void show(final ZZAdEntity zzAdEntity) {
		if (zzAdEntity == null) {
			onShowAdFail("", "展示广告接口传入的ZZAdEntity为空!");
			return;
		}
		if (zzAdEntity.isShowBanner()) {
			ThreadExecutorProxy.runOnMainThread(new Runnable() {

				@Override
				public void run() {
					if (mBannerManager != null && zzAdEntity != null) { 
						mBannerManager.showBanner(zzAdEntity); 
					} 
				} 
			}); 
		} else if (zzAdEntity.isShowInterstitial()) {
			ThreadExecutorProxy.runOnMainThread(new Runnable() {

				@Override
				public void run() {
					if (mInterstitialManager != null && zzAdEntity != null) {
						mInterstitialManager.showInterstitial(zzAdEntity); 
					} 
				} 
			});

		} else { 
			onShowAdFail(zzAdEntity.getConfigId(), "展示DspId[" + zzAdEntity.getDspId() + "]广告失败, 不支持的广告类型:" + zzAdEntity.getViewType() + "!");
			return;
		} 

		// Success is reported right after posting, before the view work queued on the main thread
		// has run.
		onShowAdSuccess(zzAdEntity, zzAdEntity.getConfigId(), "展示Dsp[" + zzAdEntity.getDspId() + "]广告成功.");
	}
	
	/**
	 * 展示Dsp广告
	 * 
	 * @param reqKey	加载广告数据的Key
	 * @param zzAdEntity	广告信息实体对象
	 * @param view	展示广告的控件
	 */
	public void show(final long reqKey, final ZZAdEntity zzAdEntity, final RelativeLayout view) {
		if (zzAdEntity == null) {
			onShowAdFail("", "展示广告接口传入的ZZAdEntity为空!");
			return;
		}

		// Types are tried in order: banner, interstitial, opening ad. The first match decides, and
		// that manager's view-taking method is used. Rendering is posted to the main thread, so
		// this method can be called from any thread.
		if (zzAdEntity.isShowBanner()) {
			ThreadExecutorProxy.runOnMainThread(new Runnable() {

				@Override
				public void run() {
					if (mBannerManager != null && zzAdEntity != null) {
						mBannerManager.showBanner(zzAdEntity, view);
					} 
				} 
			}); 
			
		} else if (zzAdEntity.isShowInterstitial()) { //插屏广告
			ThreadExecutorProxy.runOnMainThread(new Runnable() {

				@Override
				public void run() {
					if (mInterstitialManager != null && zzAdEntity != null) { 
						mInterstitialManager.showInterstitial(zzAdEntity, view); 
					} 
				} 
			});

		} else if (zzAdEntity.isOpeningAd()) {  //开屏广告
			ThreadExecutorProxy.runOnMainThread(new Runnable() {

				@Override
				public void run() {
					if (mSplashManager != null && zzAdEntity != null) {
						mSplashManager.showSplash(zzAdEntity, view);
					} 
				} 
			}); 
		} else { 
			onShowAdFail(zzAdEntity.getConfigId(), "展示DspId[" + zzAdEntity.getDspId() + "]广告失败, 不支持的广告类型:" + zzAdEntity.getViewType() + "!");
			return;
		} 

		//回调广告展示成功接口
		onShowAdSuccess(zzAdEntity, zzAdEntity.getConfigId(), "展示Dsp[" + zzAdEntity.getDspId() + "]广告成功.");
		
		// A shown request's key leaves mReqKeyList here; the reqKey 0 passed by loadAdFromActivity
		// matches no key taken from a real clock.
		if (mReqKeyList != null && mReqKeyList.contains(reqKey)) {
			mReqKeyList.remove(reqKey);
		}
	}

	/**
	 * 广告展示失败
	 * 
	 * @param adCode	广告配置Id
	 * @param errorMsg	失败原因
	 */
	private void onShowAdFail(String adCode, String errorMsg) {
		//取消广告展示超时任务
		ThreadExecutorProxy.cancel(mShowAdTimeoutRunnable);
		
		//回调广告展示失败接口
		if (mCallback != null) {
			// The error text goes under "msg". adCode is the config id, or is empty or null when
			// the failure comes before any ad loaded.
			Bundle bundle = new Bundle();
			bundle.putString("msg", errorMsg);
			mCallback.onFail(adCode, bundle);
		}

		// Drops the cache for the current key before the key is reset. Entities cached for the
		// failed request are not recycled here, but the map no longer refers to them.
		if (mAdInfoMap != null)
			mAdInfoMap.remove(String.valueOf(mStartLoadAdTime));
		
		// Resetting the key sends every later load callback for this request to its abandoned
		// branch. Clearing the callback stops it from firing again, for example when the timeout
		// follows an earlier failure.
		mStartLoadAdTime = 0;
		mCallback = null;
		LogUtils.e("DSP", "<广告展示>展示广告失败::->" + errorMsg);
	}
	
	/**
	 * 广告展示成功
	 * 
	 * @param zzAdEntity	当前广告数据
	 * @param adCode	广告配置Id
	 * @param successMsg	成功提示信息
	 */
	private void onShowAdSuccess(ZZAdEntity zzAdEntity, String adCode, String successMsg) {
		//取消广告展示超时任务
		ThreadExecutorProxy.cancel(mShowAdTimeoutRunnable);

		if (mCallback != null) {
			Bundle bundle = new Bundle();
			// putSerializable takes a Serializable, so ZZAdEntity has to implement it for this
			// call to compile. The entity goes under "zzAdEntity" and the text under "msg".
			bundle.putSerializable("zzAdEntity", zzAdEntity);
			bundle.putString("msg", successMsg);
			mCallback.onSuccess(adCode, bundle);
		}
		
		// Clears the key and the callback just as a failure does, so results that arrive later for
		// this request are abandoned.
		mStartLoadAdTime = 0;
		mCallback = null;
	}

	//Dsp广告展示量累加
	private void adShowCount(ZZAdEntity zzAdEntity) {
		if (zzAdEntity != null) {
			// DSP types 1, 2 and 3 increase the banner, screen and splash counters; other types
			// are not counted.
			switch (zzAdEntity.getDspType()) {
				case 1:
					DspShowManager.getInstance(mContext).addBannerCount();
					break;
				case 2:
					DspShowManager.getInstance(mContext).addScreenCount();
					break;
				case 3:
					DspShowManager.getInstance(mContext).addSplashCount();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 资源回收(包括广播的注销)
	 */
	public void onDestory() {
		LogUtils.i("DSP", "<回收>调用DspAdManager类资源回收方法.");
		// Only unregisters the receivers; the singleton, its context and its cached request state
		// remain.
		unRegisterReceiver();
	}
	
	/**
	 * 封装Dsp广告加载类
	 */
	public interface ILoadAdListener {
		/**
		 * 加载Dsp广告信息完成
		 * 
		 * @param zzAdEntity	广告信息实体
		 */
		void onAdInfoFinish(ZZAdEntity zzAdEntity);
		
		/**
		 * 加载Dsp广告图片完成
		 * 
		 * @param zzAdEntity	广告信息实体
		 */
		void onAdImageFinish(ZZAdEntity zzAdEntity);
		
		/**
		 * 加载Dsp广告信息失败
		 * 
		 * @param responseCode	返回错误码
		 */
		void onAdFail(int responseCode);
		
	}

	//返回开始加载广告的时间
	public static long getStartLoadAdTime(){
		// Static access that returns 0 both before the singleton exists and while no request is
		// pending.
		if (sInstance != null)
			return sInstance.mStartLoadAdTime;
		return 0;
	}
}
