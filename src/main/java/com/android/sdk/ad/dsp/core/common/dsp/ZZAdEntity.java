/*
 * Holds one ad from any DSP source: its content, a view-type code, an action-type code, the
 * tracking URL lists for each event, and the DSP configuration it came from. The classifier
 * methods read only mViewType and mActionType, and isShowOperationBtn, getActionBtnText and
 * downloadAdResource decide their results from those classifiers. Several getters such as
 * getDspId, getAdSoltId and isImgEnableClick read mDspConfigInfo and fall back to "", -1 or false
 * until setDspConfigInfo is called. downloadAdResource and recycle share mIsStopResDownload, so
 * recycle can end a running download loop. generateJsonObjectToDB and parseJsonObjectForDB write
 * and read the same reduced set of keys for storage.
 */
package com.android.sdk.ad.dsp.core.common.dsp;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.DspAdManager;
import com.android.sdk.ad.dsp.core.common.config.response.DspConfigInfoEntity;
import com.android.sdk.ad.dsp.core.common.dsp.huzhong.BaseHuZhongManager;
import com.android.sdk.ad.dsp.core.common.dsp.ssp.SSPManager;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpParameUtils;
import com.android.sdk.ad.dsp.framework.utils.AppUtils;
import com.android.sdk.ad.dsp.framework.utils.ImageUtils;
import com.android.sdk.ad.dsp.framework.utils.JSONUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>DSP广告实体类, 针对多个DSP广告进行统一整合, 方便后续的统一管理
 */
public class ZZAdEntity implements Serializable {

    /** 其他展示样式 */
    public static final int VIEW_TYPE_OTHER = 0;

    /** 原生广告图片 */
    public static final int VIEW_TYPE_NATIVE_IMAGE = 1;
    /** 原生广告图文 */
    public static final int VIEW_TYPE_NATIVE_IMAGE_TEXT = 2;
    /** 原生广告文本 */
    public static final int VIEW_TYPE_NATIVE_TEXT = 3;
    /** 原生广告HTML */
    public static final int VIEW_TYPE_NATIVE_HTML = 4;

    /** Banner广告图片 */
    public static final int VIEW_TYPE_BANNER_IMAGE = 21;
    /** Banner广告图文 */
    public static final int VIEW_TYPE_BANNER_IMAGE_TEXT = 22;
    /** Banner广告文本 */
    public static final int VIEW_TYPE_BANNER_TEXT = 23;
    /** Banner广告HTML */
    public static final int VIEW_TYPE_BANNER_HTML = 24;

    /** 插屏广告图片 */
    public static final int VIEW_TYPE_INTERSTITIAL_IMAGE = 41;
    /** 插屏广告图文 */
    public static final int VIEW_TYPE_INTERSTITIAL_IMAGE_TEXT = 42;
    /** 插屏广告文本 */
    public static final int VIEW_TYPE_INTERSTITIAL_TEXT = 43;
    /** 插屏广告HTML */
    public static final int VIEW_TYPE_INTERSTITIAL_HTML = 44;

    /** 开屏广告图片 */
    public static final int VIEW_TYPE_OPENING_IMAGE = 61;
    /** 开屏广告图文 */
    public static final int VIEW_TYPE_OPENING_IMAGE_TEXT = 62;
    /** 开屏广告文本 */
    public static final int VIEW_TYPE_OPENING_TEXT = 63;
    /** 开屏广告HTML */
    public static final int VIEW_TYPE_OPENING_HTML = 64;

    /** 其他行为 */
    public static final int ACTION_TYPE_OTHER = 0;

    /** 浏览器内部打开 */
    public static final int ACTION_TYPE_BROWSER_INNER = 1;
    /** 浏览器外部打开 */
    public static final int ACTION_TYPE_BROWSER_OUTER = 2;
    /** 浏览器默认打开方式(外部打开) */
    public static final int ACTION_TYPE_BROWSER_DEFAULT = ACTION_TYPE_BROWSER_OUTER;
    /** 应用下载(第一次请求) */
    public static final int ACTION_TYPE_DOWNLOAD = 3;
    /** 应用下载(第二次请求) */
    public static final int ACTION_TYPE_DOWNLOAD_SECOND_REQ = 4;

    /** 资源未开始下载 */
    public static final int RES_DOWNL_STATUS_NO_START = 0;
    /** 资源已在下载中 */
    public static final int RES_DOWNL_STATUS_ING = 1;
    /** 资源下载成功 */
    public static final int RES_DOWNL_STATUS_SUCCESS = 2;
    /** 资源下载失败 或 超时 */
    public static final int RES_DOWNL_STATUS_FAIL = 3;

    private String mAdId;
    /**
     * Holds one of the VIEW_TYPE_ codes. The tens group picks the family (0x native, 2x banner, 4x
     * interstitial, 6x opening) and the units digit picks the style (1 image, 2 image-text, 3
     * text, 4 HTML), so 42 is an interstitial image-text ad; 0 matches no classifier.
     */
    private int mViewType;
    /**
     * Holds an ACTION_TYPE_ code; 3 and 4 both count as a download in isShowOperationBtn,
     * getActionBtnText and isInstalled, and 0 hides the operation button.
     */
    private int mActionType;
    /** 标题 */
    private String mTitle;
    /** 描述 */
    private String mDesc;
    /** 图片URL */
    private String mImgUrl;
    private int mWidth;
    private int mHeight;
    /** 动态文件 */
    private String mHtml;
    /** 图标URL */
    private String mIconUrl;
    /** APP的包名 */
    private String mPackageName;
    /** 版本号 */
    private int mVersionCode;

    /** 详情页点击链接 */
    private String mDetailUrl;
    /** 深度链接 */
    private String mDeepLink;
    /** 移动广告的LOGO链接 */
    private String mMobAdLogo;
    /** 下载链接的栏位信息 */
    private String mDownloadUrl;
    /** 按钮展示文字描述 */
    private String mClickText;

    /** 广告展示监控链接地址集合 */
    private Map<Long, List<String>> mEventShowUrlMap;

    /** 广告点击事件集合 ++++++++++System */
    private List<String> mEventClickUrlList;
    /** DeepLink事件集合 ++++++++++System */
    private List<String> mEventClickDeepLinkUrlList;
    /** 打开事件集合 ++++++++++System */
    private List<String> mEventOpenUrlList;
    /** 下载开始事件集合 ++++++++++App */
    private List<String> mEventStartDownloadUrlList;
    /** 下载结束事件集合 ++++++++++App */
    private List<String> mEventDownloadSuccessUrlList;
    /** 下载失败事件集合 ++++++++++App */
    private List<String> mEventDownloadFailUrlList;
    /** 安装开始事件集合 ++++++++++App */
    private List<String> mEventStartInstallUrlList;
    /** 安装结束事件集合 ++++++++++App */
    private List<String> mEventInstallSuccessUrlList;
    /** 安装失败事件集合 ++++++++++App */
    private List<String> mEventInstallFaildUrlList;
    /** 激活事件集合 ++++++++++App */
    private List<String> mEventActiveUrlList;
    //++++++++++ 二次请求事件集合 ++++++++++Second DSP
    /** 二次请求集合 */
    private List<String> mEventDSecondReqUrlList;
    /** 二次请求失败集合 */
    private List<String> mEventDSecondReqFailUrlList;
    /** 二次请求成功集合 */
    private List<String> mEventDSecondReqSuccessUrlList;
    //++++++++++ 二次请求事件集合

    // *************************已下载到本地的资源状态
    /** 图片对应本地路径 */
    public String mImgPath;
    /** DSP编码 */
    public String dspCode;
    /** 资源下载成功/失败状态(0:未下载/1:下载中/2:下载成功/3:下载失败) */
    private int mResDownloadStatus = RES_DOWNL_STATUS_NO_START;
    /** 是否停止下载 */
    private boolean mIsStopResDownload = false;
    // *************************已下载到本地的资源状态

    /**
     * 标识当前广告是否已被点击
     */
    public boolean isClicked = false;

    public boolean isDwonLoaded = false;

    /** 标识当前广告是否是模拟广告, 默认为false */
    private boolean mIsSimAd = false;
    /** DSP广告配置集合 */
    private DspConfigInfoEntity mDspConfigInfo;

    /** 广告所属的dsp(例如:由SSP的gdt->dsp获取到,则这里应该是gdt) */
    private String mSubDspId;
    /** 广告所属的DSP的AppId */
    private String mSubDspAppId;
    /** 广告所属的Adx的DspId */
    private String mAdxDspId;
    /** 广告所属的Adx的包名 */
    private String mAdxDspPkgName;
    /** 加载广告详情页String时,是否进行WebView的ReqHeader替换, true:进行替换, false:不进行替换 */
    private boolean mIsReplaceWebViewPkgName;

    /** 分组类型, 默认为0 */
    private int mGroupType;
    /** 代表分组的唯一编号, 默认为0 */
    private long mGroupId;

    /** 广告展示时的宽度与广告位宽度比例 */
    private float mWidthZoomScale;
    /** 广告展示时的高度与广告位高度比例 */
    private float mHeightZoomScale;

    /** 广告点击时的点击坐标集合 */
    private Map<String, Integer> mClickCoordinatesMap;

    /** 广告点击或展示监控替换时所用.日志记录时间 */
    private long mEventTime;
    /** 广告点击或展示监控替换时所用.下载点击ID */
    private String mDownClickId;

    /** 广告点击或展示监控替换时所用.广告展示类型 */
    public int mShowAdType;
    /** 广告点击或展示监控替换时所用.广告图宽度 */
    public int mImgWidth;
    /** 广告点击或展示监控替换时所用.广告图高度 */
    public int mImgHeight;
    /** 广告点击或展示监控替换时所用.广告位宽度 */
    public int mAdSlotWidth;
    /** 广告点击或展示监控替换时所用.广告位高度 */
    public int mAdSlotHeight;
    /** 广告点击或展示监控替换时所用.广告图片的链接地址 */
    public String mAdImgUrl;

    public String getDspCode() {
        return dspCode;
    }

    public void setDspCode(String dspCode) {
        this.dspCode = dspCode;
    }

    public String getAdId() {
        return mAdId;
    }

    public void setAdId(String adId) {
        this.mAdId = adId;
    }

    public int getViewType() {
        return mViewType;
    }

    public void setViewType(int viewType) {
        this.mViewType = viewType;
    }

    public int getActionType() {
        return mActionType;
    }

    public void setActionType(int actionType) {
        this.mActionType = actionType;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        this.mDesc = desc;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.mImgUrl = imgUrl;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public String getHtml() {
        return mHtml;
    }

    public void setHtml(String html) {
        this.mHtml = html;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(int versionCode) {
        this.mVersionCode = versionCode;
    }

    public String getDetailUrl() {
        return mDetailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.mDetailUrl = detailUrl;
    }

    public String getDeepLink() {
        return mDeepLink;
    }

    public void setDeepLink(String deepLink) {
        this.mDeepLink = deepLink;
    }

    public String getMobAdLogo() {
        return mMobAdLogo;
    }

    public void setMobAdLogo(String logoUrl) {
        this.mMobAdLogo = logoUrl;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.mDownloadUrl = downloadUrl;
    }

    public String getClickText() {
        return mClickText;
    }

    public void setClickText(String clickText) {
        this.mClickText = clickText;
    }

    public Map<Long, List<String>> getEventShowUrlMap() {
        return mEventShowUrlMap;
    }

    /**
     * Wraps the list as the single entry under key 0L in a new map and replaces any earlier map; a
     * null or empty list leaves the current map untouched rather than clearing it.
     */
    public void setEventShowUrlList(List<String> eventShowUrlList) {
        if (eventShowUrlList != null && !eventShowUrlList.isEmpty()) {
            Map<Long, List<String>> eventShowUrlMap = new HashMap<>();
            eventShowUrlMap.put(0L, eventShowUrlList);
            setEventShowUrlMap(eventShowUrlMap);
        }
    }

    /**
     * Stores the caller's map itself, so the clear() in recycle also empties the map the caller
     * still holds.
     */
    public void setEventShowUrlMap(Map<Long, List<String>> eventShowUrlMap) {
        this.mEventShowUrlMap = eventShowUrlMap;
    }

    public List<String> getEventClickUrlList() {
        return mEventClickUrlList;
    }

    /**
     * Like the other list setters, this keeps the caller's list object; recycle later clears that
     * same object in place.
     */
    public void setEventClickUrlList(List<String> eventClickUrlList) {
        this.mEventClickUrlList = eventClickUrlList;
    }

    public List<String> getEventClickDeepLinkUrlList() {
        return mEventClickDeepLinkUrlList;
    }

    public void setEventClickDeepLinkUrlList(List<String> eventClickDeepLinkUrlList) {
        this.mEventClickDeepLinkUrlList = eventClickDeepLinkUrlList;
    }

    public List<String> getEventOpenUrlList() {
        return mEventOpenUrlList;
    }

    public void setEventOpenUrlList(List<String> eventOpenUrlList) {
        this.mEventOpenUrlList = eventOpenUrlList;
    }

    public List<String> getEventStartDownloadUrlList() {
        return mEventStartDownloadUrlList;
    }

    public void setEventStartDownloadUrlList(List<String> eventStartDownloadUrlList) {
        this.mEventStartDownloadUrlList = eventStartDownloadUrlList;
    }

    public List<String> getEventDownloadSuccessUrlList() {
        return mEventDownloadSuccessUrlList;
    }

    public void setEventDownloadSuccessUrlList(List<String> eventDownloadSuccessUrlList) {
        this.mEventDownloadSuccessUrlList = eventDownloadSuccessUrlList;
    }

    public List<String> getEventDownloadFailUrlList() {
        return mEventDownloadFailUrlList;
    }

    public void setEventDownloadFailUrlList(List<String> eventDownloadFailUrlList) {
        this.mEventDownloadFailUrlList = eventDownloadFailUrlList;
    }

    public List<String> getEventStartInstallUrlList() {
        return mEventStartInstallUrlList;
    }

    public void setEventStartInstallUrlList(List<String> eventStartInstallUrlList) {
        this.mEventStartInstallUrlList = eventStartInstallUrlList;
    }

    public List<String> getEventInstallSuccessUrlList() {
        return mEventInstallSuccessUrlList;
    }

    public void setEventInstallSuccessUrlList(List<String> eventInstallSuccessUrlList) {
        this.mEventInstallSuccessUrlList = eventInstallSuccessUrlList;
    }

    public List<String> getEventInstallFaildUrlList() {
        return mEventInstallFaildUrlList;
    }

    public void setEventInstallFaildUrlList(List<String> eventInstallFaildUrlList) {
        this.mEventInstallFaildUrlList = eventInstallFaildUrlList;
    }

    public List<String> getEventActiveUrlList() {
        return mEventActiveUrlList;
    }

    public void setEventActiveUrlList(List<String> eventActiveUrlList) {
        this.mEventActiveUrlList = eventActiveUrlList;
    }

    public List<String> getEventDSecondReqUrlList() {
        return mEventDSecondReqUrlList;
    }

    public void setEventDSecondReqUrlList(List<String> eventDSecondReqUrlList) {
        this.mEventDSecondReqUrlList = eventDSecondReqUrlList;
    }

    public List<String> getEventDSecondReqFailUrlList() {
        return mEventDSecondReqFailUrlList;
    }

    public void setEventDSecondReqFailUrlList(List<String> eventDSecondReqFailUrlList) {
        this.mEventDSecondReqFailUrlList = eventDSecondReqFailUrlList;
    }

    public List<String> getEventDSecondReqSuccessUrlList() {
        return mEventDSecondReqSuccessUrlList;
    }

    public void setEventDSecondReqSuccessUrlList(List<String> eventDSecondReqSuccessUrlList) {
        this.mEventDSecondReqSuccessUrlList = eventDSecondReqSuccessUrlList;
    }

    public int getResDownloadStatus() {
        return mResDownloadStatus;
    }

    /**
     * downloadAdResource only writes NO_START, SUCCESS or FAIL; the ING value must be set here by
     * the caller if it is wanted.
     */
    public void setResDownloadStatus(int resDownloadStatus) {
        this.mResDownloadStatus = resDownloadStatus;
    }

    public boolean isStopResDownload() {
        return mIsStopResDownload;
    }

    /**
     * Read on every pass of the downloadAdResource loop, so setting it to true from another thread
     * makes a running download stop at its next check.
     */
    public void setIsStopResDownload(boolean isStopResDownload) {
        this.mIsStopResDownload = isStopResDownload;
    }

    public boolean isSimAd() {
        return mIsSimAd;
    }

    public void setIsSimAd(boolean isSimAd) {
        this.mIsSimAd = isSimAd;
    }

    public DspConfigInfoEntity getDspConfigInfo() {
        return mDspConfigInfo;
    }

    public void setDspConfigInfo(DspConfigInfoEntity dspConfigInfo) {
        this.mDspConfigInfo = dspConfigInfo;
    }

    public String getSubDspId() {
        return mSubDspId;
    }

    public void setSubDspId(String subDspId) {
        this.mSubDspId = subDspId;
    }

    public String getSubDspAppId() {
        return mSubDspAppId;
    }

    public void setSubDspAppId(String subDspAppId) {
        this.mSubDspAppId = subDspAppId;
    }

    public String getAdxDspId() {
        return mAdxDspId;
    }

    public void setAdxDspId(String adxDspId) {
        this.mAdxDspId = adxDspId;
    }

    public String getAdxDspPkgName() {
        return mAdxDspPkgName;
    }

    public void setAdxDspPkgName(String adxDspPkgName) {
        this.mAdxDspPkgName = adxDspPkgName;
    }

    public boolean isReplaceWebViewPkgName() {
        return mIsReplaceWebViewPkgName;
    }

    public void setReplaceWebViewPkgName(boolean isReplaceWebViewPkgName) {
        this.mIsReplaceWebViewPkgName = isReplaceWebViewPkgName;
    }

    /**
     * These config-derived getters return "" (or -1 for the type) while no DspConfigInfoEntity is
     * set, so an entity read before setDspConfigInfo still logs and compares without a null check.
     */
    public String getDspId() {
        return (getDspConfigInfo() != null) ? getDspConfigInfo().getDspId() : "";
    }

    public int getDspType() {
        return (getDspConfigInfo() != null) ? getDspConfigInfo().getDspType() : -1;
    }

    public String getAppId() {
        return (getDspConfigInfo() != null) ? getDspConfigInfo().getAppId() : "";
    }

    public String getAdSoltId() {
        return (getDspConfigInfo() != null) ? getDspConfigInfo().getAdSoltId() : "";
    }

    /**
     * Decides whether the separate action button is shown. With ACTION_TYPE_OTHER it is never
     * shown. HTML banner/native, interstitial or splash ads show it only if there is a detail URL,
     * or a download action with a download URL. For example, view type 24 with action 1, an empty
     * detail URL and a download URL returns false. Other view types show it for interstitial
     * image-text, otherwise only when the image itself is not clickable.
     */
    public boolean isShowOperationBtn() {
        if (getActionType() == ACTION_TYPE_OTHER) {
            return false;
        }
        if (isShowBannerHtml() || isShowInterstitialHtml()
                || isShowSplashHtml()) {
            return (!TextUtils.isEmpty(getDetailUrl()))
                    || ((getActionType() == ACTION_TYPE_DOWNLOAD || getActionType() == ACTION_TYPE_DOWNLOAD_SECOND_REQ)
                    && !TextUtils.isEmpty(getDownloadUrl()));
        }
        return (isShowInterstitialImageAndText() || !isImgEnableClick());
    }

    /**
     * Same as isShowOperationBtn except for interstitial image-text ads of the BaseHuZhongManager
     * DSP, which show the button only when the image is not clickable instead of always.
     */
    public boolean isShowOperationBtnForBigImageAndText() {
        if (getActionType() == ACTION_TYPE_OTHER) {
            return false;
        }
        if (BaseHuZhongManager.isCurrentDsp(getDspId()) && isShowInterstitialImageAndText()) {
            return !isImgEnableClick();
        }
        return isShowOperationBtn();
    }

    /**
     * False when no config is set, which makes isShowOperationBtn treat the image as not clickable
     * and show the button for non-HTML types.
     */
    public boolean isImgEnableClick() {
        return (getDspConfigInfo() != null) ? getDspConfigInfo().isImgEnableClick() : false;
    }

    public String getConfigId() {
        return (getDspConfigInfo() != null) ? getDspConfigInfo().getConfigId() : "";
    }

    public int getGroupType() {
        return mGroupType;
    }

    public void setGroupType(int groupType) {
        this.mGroupType = groupType;
    }

    public long getGroupId() {
        return mGroupId;
    }

    public void setGroupId(long groupId) {
        this.mGroupId = groupId;
    }

    /**
     * 获取WebView加载广告详情页的ReqHeader
     * @return 如果不需要设置, 则返回null
     */
    public Map<String, String> getWebViewReqHeaderMap() {
        // Headers are built only for SSP ads with the replace flag set; in every other case null
        // is returned, meaning no custom headers.
        if (SSPManager.isCurrentDsp(getDspId()) && mIsReplaceWebViewPkgName) {
            Map<String, String> map = new HashMap<>();
            try {
                // X-Requested-With is added only when an ADX package name is known; User-Agent is
                // always attempted.
                if (!TextUtils.isEmpty(mAdxDspPkgName)) {
                    map.put("X-Requested-With", mAdxDspPkgName);
                }
                map.put("User-Agent", ZZHttpParameUtils.getUserAgent(DspAdManager.getInstance().getContext()));
            } catch (Throwable e) {
                LogUtils.printStackTrace(e);
            }
            return map;
        }
        return null;
    }

    /**
     * 设置当前广告展示的宽/高比例，用于进行计算广告点击坐标
     * @param adShowWidth 广告展示宽度
     * @param adShowHeight 广告展示高度
     * @param adSlotWidth 广告位宽度
     * @param adSlotHeight 广告位高度
     */
    public void setAdZoomScale(int adShowWidth, int adShowHeight,
                               int adSlotWidth, int adSlotHeight) {
        // Scale is shown size divided by slot size; for example, a 540-wide ad in a 360-wide slot
        // gives 1.5. When either width is not positive, the width scale becomes 1 and the height
        // scale keeps its previous value; a bad height with a good width sets only the height
        // scale to 1.
        if (adShowWidth > 0 && adSlotWidth > 0) {
            mWidthZoomScale = (float) adShowWidth / (float) adSlotWidth;
            if (adShowHeight > 0 && adSlotHeight > 0) {
                mHeightZoomScale = (float) adShowHeight / (float) adSlotHeight;
            } else {
                mHeightZoomScale = 1f;
            }
        } else {
            mWidthZoomScale = 1f;
        }
    }

    /**
     * 获取当前广告展示宽度和广告位宽度的比例
     */
    public float getWidthZoomScale() {
        // A field that was never set (0) or negative reads as 1, so callers multiplying
        // coordinates by the scale keep them unchanged.
        return (mWidthZoomScale > 0) ? mWidthZoomScale : 1f;
    }

    /**
     * 获取当前广告展示高度和广告位高度的比例
     */
    public float getHeightZoomScale() {
        return (mHeightZoomScale > 0) ? mHeightZoomScale : 1f;
    }

    /**
     * 设置广告点击时的坐标集合
     */
    public void setClickCoordinatesMap(Map<String, Integer> clickCoordinatesMap) {
        // Stores the given map reference; the keys it holds are chosen by the caller and are not
        // read in this class.
        mClickCoordinatesMap = clickCoordinatesMap;
    }

    /**
     * 获取广告点击时的坐标集合
     */
    public Map<String, Integer> getClickCoordinatesMap() {
        return mClickCoordinatesMap;
    }

    public long getEventTime() {
        return mEventTime;
    }

    public void setEventTime(long eventTime) {
        this.mEventTime = eventTime;
    }

    public String getDownClickId() {
        return mDownClickId;
    }

    public void setDownClickId(String downClickId) {
        this.mDownClickId = downClickId;
    }

    /**
     * Sets the values used later when tracking URLs are filled in, and also the local image path,
     * all in one call so they stay consistent for a single click.
     */
    public void setClickInfo(int showAdType, int imgWidth, int imgHeight, int adSlotWidth,
                             int adSlotHeight, String adImgUrl, String imgPath) {
        mShowAdType = showAdType;
        mImgWidth = imgWidth;
        mImgHeight = imgHeight;
        mAdSlotWidth = adSlotWidth;
        mAdSlotHeight = adSlotHeight;
        mAdImgUrl = adImgUrl;
        mImgPath = imgPath;
    }

    /**
     * 获取按钮操作区域显示文本
     */
    public String getActionBtnText() {
        // A text supplied by the DSP always wins. Without one, download actions (3 or 4) get a
        // one-line download label on interstitial image, image-text and HTML ads and a two-line
        // label split by \n elsewhere. Any other action gets the view-details label.
        if (!TextUtils.isEmpty(mClickText)) {
            return mClickText;
        }
        if (mActionType == ACTION_TYPE_DOWNLOAD || mActionType == ACTION_TYPE_DOWNLOAD_SECOND_REQ) {
            if (isShowInterstitialImageAndText()
                    || isShowInterstitialImage() || isShowInterstitialHtml()) {
                return "立即下载";
            }
            return "立即\n下载";
        }
        return "查看详情";
    }

    /**
     * 当前广告是否已安装完成
     */
    public boolean isInstalled(Context context) {
        // Only download actions with a package name are checked against installed apps; every
        // other ad reports false, even when its app happens to be installed.
        if ((mActionType == ACTION_TYPE_DOWNLOAD || mActionType == ACTION_TYPE_DOWNLOAD_SECOND_REQ)
                && !TextUtils.isEmpty(mPackageName)) {
            return AppUtils.isAppExist(context, mPackageName);
        }
        return false;
    }

    /**
     * 是不是Native类型的广告
     */
    public boolean isNativeAd() {
        return (mViewType == VIEW_TYPE_NATIVE_IMAGE || mViewType == VIEW_TYPE_NATIVE_IMAGE_TEXT
                || mViewType == VIEW_TYPE_NATIVE_TEXT || mViewType == VIEW_TYPE_NATIVE_HTML);
    }

    /**
     * 展示类型是否为Banner
     *
     * @return true :是, false:否
     */
    public boolean isBannerAd() {
        return mViewType == VIEW_TYPE_BANNER_IMAGE || mViewType == VIEW_TYPE_BANNER_IMAGE_TEXT
                || mViewType == VIEW_TYPE_BANNER_TEXT || mViewType == VIEW_TYPE_BANNER_HTML;
    }

    /**
     * 展示类型是否为插屏
     *
     * @return true :是, false:否
     */
    public boolean isInterstitialAd() {
        return mViewType == VIEW_TYPE_INTERSTITIAL_IMAGE || mViewType == VIEW_TYPE_INTERSTITIAL_IMAGE_TEXT
                || mViewType == VIEW_TYPE_INTERSTITIAL_TEXT || mViewType == VIEW_TYPE_INTERSTITIAL_HTML;
    }

    /**
     * 展示类型是否为开屏
     *
     * @return true :是, false:否
     */
    public boolean isOpeningAd() {
        return mViewType == VIEW_TYPE_OPENING_IMAGE || mViewType == VIEW_TYPE_OPENING_IMAGE_TEXT
                || mViewType == VIEW_TYPE_OPENING_TEXT || mViewType == VIEW_TYPE_OPENING_HTML;
    }

    /**
     * 当前广告是否为图片/图文/文本/H5(Banner广告)
     *
     * @return true: Yes, false: No
     */
    public boolean isShowBanner() {
        return isShowBannerImage() || isShowBannerImageAndText()
                || isShowBannerHtml() || isShowBannerText();
    }

    /**
     * 当前广告是否为图片/图文/H5(插屏广告)
     *
     * @return true: Yes, false: No
     */
    public boolean isShowInterstitial() {
        // Covers only interstitial image, image-text and HTML; interstitial text (43) is not
        // included here.
        return isShowInterstitialImage() || isShowInterstitialImageAndText()
                || isShowInterstitialHtml();
    }

    /**
     * 当前广告是否为文本(原生/Banner/插屏/开屏广告)
     *
     * @return true: Yes, false: No
     */
    public boolean isShowBannerText() {
        // Despite the name, matches the text style of all four families: 23, 43, 3 and 63.
        return (mViewType == VIEW_TYPE_BANNER_TEXT || mViewType == VIEW_TYPE_INTERSTITIAL_TEXT
                || mViewType == VIEW_TYPE_NATIVE_TEXT || mViewType == VIEW_TYPE_OPENING_TEXT);
    }

    /**
     * 当前广告是否为 图文广告(Banner/原生广告)
     *
     * @return true: 是, false: 否
     */
    public boolean isShowBannerImageAndText() {
        // Covers banner and native only; the interstitial and opening image-text types have their
        // own methods.
        return (mViewType == VIEW_TYPE_BANNER_IMAGE_TEXT
                || mViewType == VIEW_TYPE_NATIVE_IMAGE_TEXT);
    }

    /**
     * 当前广告是否为 图片广告(Banner/原生广告)
     *
     * @return true: 是, false: 否
     */
    public boolean isShowBannerImage() {
        return (mViewType == VIEW_TYPE_BANNER_IMAGE
                || mViewType == VIEW_TYPE_NATIVE_IMAGE);
    }

    /**
     * 当前广告是否为 动态广告(Banner/原生广告)
     *
     * @return true: 是, false: 否
     */
    public boolean isShowBannerHtml() {
        return (mViewType == VIEW_TYPE_BANNER_HTML
                || mViewType == VIEW_TYPE_NATIVE_HTML);
    }

    /**
     * 当前广告是否为 图文广告(插屏广告)
     *
     * @return true: 是, false: 否
     */
    public boolean isShowInterstitialImageAndText() {
        return (mViewType == VIEW_TYPE_INTERSTITIAL_IMAGE_TEXT);
    }

    /**
     * 当前广告是否为 图片广告(插屏广告)
     *
     * @return true: 是, false: 否
     */
    public boolean isShowInterstitialImage() {
        return (mViewType == VIEW_TYPE_INTERSTITIAL_IMAGE);
    }

    /**
     * 当前广告是否为 动态广告(插屏广告)
     *
     * @return true: 是, false: 否
     */
    public boolean isShowInterstitialHtml() {
        return (mViewType == VIEW_TYPE_INTERSTITIAL_HTML);
    }

    /**
     * 当前广告是否为 图片广告(开屏广告)
     *
     * @return true: 是, false: 否
     */
    public boolean isShowSplashImage() {
        return (mViewType == VIEW_TYPE_OPENING_IMAGE);
    }

    /**
     * 当前广告是否为 图文广告(开屏广告)
     *
     * @return true: 是, false: 否
     */
    public boolean isShowSplashImageAndText() {
        return (mViewType == VIEW_TYPE_OPENING_IMAGE_TEXT);
    }

    /**
     * 当前广告是否为 动态广告(开屏广告)
     *
     * @return true: 是, false: 否
     */
    public boolean isShowSplashHtml() {
        return (mViewType == VIEW_TYPE_OPENING_HTML);
    }

    /**
     * 进行广告资源下载
     * @param delayMillis 开始下载前的延迟时间
     * @param timeout 超时时间
     */
    public void downloadAdResource(Context ctx, long delayMillis, long timeout) {
        // 超时时间至少为1s
        if (timeout < 1000) {
            // Timeouts under one second are raised to 1000 ms, so a timeout of 300 still allows
            // about one second of attempts.
            timeout = 1000;
        }
        List<String> adResList = new ArrayList<>();
        // Image-style ads (banner/native 21 or 1, interstitial 41, opening 61) need the large
        // image URL; a missing URL fails at once without waiting for the delay.
        if (isShowBannerImage() || isShowInterstitialImage()
                || isShowSplashImage()) {
            if (TextUtils.isEmpty(mImgUrl)) {
                mResDownloadStatus = RES_DOWNL_STATUS_FAIL;
                LogUtils.u("DSP", "<DSP图片>下载图片资源失败, DspId[" + getDspId()
                        + "], 广告位ID[" + getAdSoltId() + "], 无大图链接.");
                return ;
            } else {
                adResList.add(mImgUrl);
            }
        } else if (isShowBannerImageAndText() || isShowInterstitialImageAndText()
                || isShowSplashImageAndText()) {
            if (TextUtils.isEmpty(mIconUrl)) {
                mResDownloadStatus = RES_DOWNL_STATUS_FAIL;
                LogUtils.u("DSP", "<DSP图片>下载图片资源失败, DspId[" + getDspId()
                        + "], 广告位ID[" + getAdSoltId() + "], 无Icon图链接.");
                return ;
            } else {
                adResList.add(mIconUrl);
            }
        }
        // Text, HTML and other view types have nothing to fetch and are marked successful at once,
        // with no delay.
        if (adResList.isEmpty()) {
            mResDownloadStatus = RES_DOWNL_STATUS_SUCCESS;
            return ;
        }
        // Thread.sleep here and in the retry step blocks the calling thread; an interrupt is
        // logged and the download goes on.
        if (delayMillis > 0) {
            try {
                Thread.sleep(delayMillis);
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        }
        try {
            long startTime = System.currentTimeMillis();
            // Retries the head URL until it loads, the stop flag is set (for example by recycle),
            // or the timeout passes. The time is checked only at the top of the loop, so one slow
            // loadImage call can run past the timeout. With instant failures and a 1000 ms
            // timeout, attempts occur at about 0 and 500 ms and the check near 1000 ms ends the
            // loop.
            while (!adResList.isEmpty() && !mIsStopResDownload) {
                if (System.currentTimeMillis() - startTime >= timeout) {
                    break;
                }
                String adResUrl = adResList.get(0);
                // An empty entry is dropped and counts as done, not as a failure.
                if (TextUtils.isEmpty(adResUrl)) {
                    adResList.remove(0);
                    continue;
                }
                // The bitmap is only a sign that the image for this URL loaded, with the path from
                // getAdImagePath passed along; it is recycled right away so the decoded pixels are
                // not kept in memory.
                Bitmap bitmap = ImageUtils.loadImage(ctx, adResUrl, ImageUtils.getAdImagePath(ctx, adResUrl));
                if (bitmap != null) {
                    adResList.remove(0);
                    bitmap.recycle();
                } else {
                    LogUtils.u("DSP", "<DSP图片>下载Dsp[" + getDspId() + "]对应图片资源失败, 链接::->" + adResUrl);
                }
                // The 500 ms pause is skipped after the last URL succeeds, so a success returns
                // without extra waiting.
                if (!adResList.isEmpty()) {
                    // 进行适当的休眠
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        LogUtils.printStackTrace(e);
                    }
                }
            }
            // Anything left in the list, from a timeout or a stop request, marks the whole ad as
            // failed.
            if (adResList.isEmpty()) {
                mResDownloadStatus = RES_DOWNL_STATUS_SUCCESS;
            } else {
                mResDownloadStatus = RES_DOWNL_STATUS_FAIL;
            }
        } catch (Throwable throwable) {
            LogUtils.u("DSP", "<DSP图片>加载广告资源图片异常, 丢弃该广告, DspId[" + getDspId() + "].", throwable);
            mResDownloadStatus = RES_DOWNL_STATUS_FAIL;
        }
    }

    /**
     * 该接口进行缓存资源的回收
     */
    public void recycle() {
        // The stop flag is set first so a downloadAdResource loop running on another thread exits
        // at its next check before the lists are emptied.
        mIsStopResDownload = true;
        if (mEventShowUrlMap != null) {
            mEventShowUrlMap.clear();
            mEventShowUrlMap = null;
        }
        // These lists are emptied in place and the fields keep the now-empty list objects, while
        // the show map above is set to null.
        clearListForString(mEventClickUrlList);
        clearListForString(mEventClickDeepLinkUrlList);
        clearListForString(mEventOpenUrlList);
        clearListForString(mEventStartDownloadUrlList);
        clearListForString(mEventDownloadSuccessUrlList);
        clearListForString(mEventInstallSuccessUrlList);
        clearListForString(mEventActiveUrlList);

        clearListForString(mEventDSecondReqUrlList);
        clearListForString(mEventDSecondReqFailUrlList);
        clearListForString(mEventDSecondReqSuccessUrlList);
    }

    /**
     * Null lists are skipped, so recycle works on an entity whose lists were never set.
     */
    private void clearListForString(List<String> dataList) {
        if (dataList != null) {
            dataList.clear();
        }
    }

    /**
     * One-line summary for log output, built from the config-derived ids, the type codes, the text
     * fields, clickability and the group fields.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DspId").append("[").append(getDspId()).append("]")
                .append(", ").append("广告位Id").append("[").append(getAdSoltId()).append("]")
                .append(", ").append("广告Id").append("[").append(mAdId).append("]")
                .append(", ").append("展示样式").append("[").append(mViewType).append("]")
                .append(", ").append("动作类型").append("[").append(mActionType).append("]")
                .append(", ").append("标题").append("[").append(mTitle).append("]")
                .append(", ").append("内容").append("[").append(mDesc).append("]")
                .append(", ").append("广告区域是否可点击").append("[").append(isImgEnableClick()).append("]")
                .append("=======GroupType[").append(mGroupType).append("]")
                .append(", GroupId[").append(mGroupId).append("]");
        return builder.toString();
    }

    /**
     * Serializes the display fields and the event lists; some keys differ from the field names,
     * such as the icon URL under "logoUrl", download success under "eventCompleteDownloadUrls" and
     * install success under "eventInstallUrls". Returns null for a null entity.
     */
    public static JSONObject generateJsonObject(ZZAdEntity entity) {
        if (entity == null) {
            return null;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("adId", entity.getAdId());
            object.put("viewType", entity.getViewType());
            object.put("actionType", entity.getActionType());
            object.put("imgUrl", entity.getImgUrl());
            object.put("logoUrl", entity.getIconUrl());
            object.put("packageName", entity.getPackageName());
            object.put("detailUrl", entity.getDetailUrl());
            object.put("deepLink", entity.getDeepLink());
            object.put("downloadUrl", entity.getDownloadUrl());
            object.put("eventClickUrls", StringUtils.listConvertJsonArray(entity.getEventClickUrlList()));
            object.put("eventOpenUrls", StringUtils.listConvertJsonArray(entity.getEventOpenUrlList()));
            object.put("eventStartDownloadUrls", StringUtils.listConvertJsonArray(entity.getEventStartDownloadUrlList()));
            object.put("eventCompleteDownloadUrls", StringUtils.listConvertJsonArray(entity.getEventDownloadSuccessUrlList()));
            object.put("eventDownloadFailUrls", StringUtils.listConvertJsonArray(entity.getEventDownloadFailUrlList()));
            object.put("eventStartInstallUrls", StringUtils.listConvertJsonArray(entity.getEventStartInstallUrlList()));
            object.put("eventInstallUrls", StringUtils.listConvertJsonArray(entity.getEventInstallSuccessUrlList()));
            object.put("eventActiveUrls", StringUtils.listConvertJsonArray(entity.getEventActiveUrlList()));
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return object;
    }

    /**
     * Writes the reduced set of fields that parseJsonObjectForDB reads back, mainly the download,
     * install and activation event lists plus the DSP and group identity.
     */
    public static JSONObject generateJsonObjectToDB(ZZAdEntity entity) {
        if (entity == null) {
            return null;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("adId", entity.getAdId());
            object.put("viewType", entity.getViewType());
            object.put("actionType", entity.getActionType());
            object.put("title", entity.getTitle());
            object.put("packageName", entity.getPackageName());
            object.put("eventCompleteDownloadUrls", StringUtils.listConvertJsonArray(entity.getEventDownloadSuccessUrlList()));
            object.put("eventDownloadFailUrls", StringUtils.listConvertJsonArray(entity.getEventDownloadFailUrlList()));
            object.put("eventStartInstallUrls", StringUtils.listConvertJsonArray(entity.getEventStartInstallUrlList()));
            object.put("eventInstallUrls", StringUtils.listConvertJsonArray(entity.getEventInstallSuccessUrlList()));
            object.put("eventActiveUrls", StringUtils.listConvertJsonArray(entity.getEventActiveUrlList()));
            DspConfigInfoEntity dspConfigInfoEntity = entity.getDspConfigInfo();
            // Config keys are written only when a config exists, so a stored entity without config
            // has no configId, dspId, dspType, adSoltId, autoStartRate or autoStart keys.
            if (entity.getDspConfigInfo() != null) {
                object.put("configId", dspConfigInfoEntity.getConfigId());
                object.put("dspId", dspConfigInfoEntity.getDspId());
                object.put("dspType", dspConfigInfoEntity.getDspType());
                object.put("adSoltId", dspConfigInfoEntity.getAdSoltId());
                object.put("autoStartRate", dspConfigInfoEntity.getAutoStartRate());
                object.put("autoStart", dspConfigInfoEntity.isAutoStart());
            }
            object.put("subDspId", entity.getSubDspId());
            object.put("subDspAppId", entity.getSubDspAppId());
            object.put("groupType", entity.getGroupType());
            object.put("groupId", entity.getGroupId());
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return object;
    }

    /**
     * Rebuilds an entity from generateJsonObjectToDB output. Fields that method does not write,
     * such as the show and click lists, URLs and description, stay at their defaults, mostly null.
     */
    public static ZZAdEntity parseJsonObjectForDB(JSONObject object) {
        if (object == null) {
            return null;
        }
        ZZAdEntity entity = new ZZAdEntity();
        entity.setAdId(JSONUtils.optString(object, "adId"));
        // Missing type keys fall back to VIEW_TYPE_OTHER and ACTION_TYPE_OTHER, so a restored
        // entry without them matches no view classifier and shows no operation button.
        entity.setViewType(object.optInt("viewType", ZZAdEntity.VIEW_TYPE_OTHER));
        entity.setActionType(object.optInt("actionType", ZZAdEntity.ACTION_TYPE_OTHER));
        entity.setTitle(JSONUtils.optString(object, "title"));
        entity.setPackageName(JSONUtils.optString(object, "packageName"));
        entity.setEventDownloadSuccessUrlList(StringUtils.jsonArrayConvertList(object.optJSONArray("eventCompleteDownloadUrls")));
        entity.setEventDownloadFailUrlList(StringUtils.jsonArrayConvertList(object.optJSONArray("eventDownloadFailUrls")));
        entity.setEventStartInstallUrlList(StringUtils.jsonArrayConvertList(object.optJSONArray("eventStartInstallUrls")));
        entity.setEventInstallSuccessUrlList(StringUtils.jsonArrayConvertList(object.optJSONArray("eventInstallUrls")));
        entity.setEventActiveUrlList(StringUtils.jsonArrayConvertList(object.optJSONArray("eventActiveUrls")));
        // A config object is always attached, even when the stored object had no config keys.
        // After parsing, getDspId and getAdSoltId return the stored or default strings, and
        // getDspType returns 0 rather than -1 when "dspType" is absent.
        DspConfigInfoEntity dspConfigInfoEntity = new DspConfigInfoEntity();
        dspConfigInfoEntity.setConfigId(JSONUtils.optString(object, "configId"));
        dspConfigInfoEntity.setDspId(JSONUtils.optString(object, "dspId"));
        dspConfigInfoEntity.setDspType(object.optInt("dspType", 0));
        dspConfigInfoEntity.setAdSoltId(JSONUtils.optString(object, "adSoltId"));
        dspConfigInfoEntity.setAutoStartRate(object.optInt("autoStartRate", 0));
        dspConfigInfoEntity.setAutoStart(object.optBoolean("autoStart", false));
        entity.setDspConfigInfo(dspConfigInfoEntity);
        entity.setSubDspId(JSONUtils.optString(object, "subDspId"));
        entity.setSubDspAppId(JSONUtils.optString(object, "subDspAppId"));
        entity.setGroupType(object.optInt("groupType", 0));
        // groupId was written as a long but is read back with optInt.
        entity.setGroupId(object.optInt("groupId", 0));

        return entity;
    }

    /**
     * 当前广告是否是有效广告
     */
    public boolean isValidAd(Context ctx) {
        // Returns true for every context and every entity state; ctx is not read.
        return true;
    }
}
