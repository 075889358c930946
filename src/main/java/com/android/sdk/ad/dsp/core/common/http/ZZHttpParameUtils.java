/*
 * Collects the device, system, network and configuration values used as request parameters, mostly
 * by passing each getter through to DeviceUtils, NetworkUtils, SDCardUtils, IdentityManager or
 * DspAdMgr. The Build getters read their field inside a catch-all and return an empty string or -1
 * on failure. The CPU getters run shell listings through DeviceUtils.executeCMD and parse the text
 * with regular expressions. A shared volatile list of package names is changed by installedApp and
 * unInstallApp only once it already holds entries, and getInstalledAppPkgList joins it for
 * reporting. getFullHttpUrl prefixes a request path with a host chosen by fixed string
 * comparisons.
 */
package com.android.sdk.ad.dsp.core.common.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.sdk.ad.dsp.DspAdMgr;
import com.android.sdk.ad.dsp.framework.utils.DeviceUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.NetworkUtils;
import com.android.sdk.ad.dsp.framework.utils.SDCardUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ZZHttpParameUtils {

    /**
     * Package names reported by getInstalledAppPkgList; volatile makes a newly assigned list
     * reference visible to other threads, while installedApp and unInstallApp change the list's
     * contents in place.
     */
    private static volatile List<String> sInstalledAppPkgList;

    private static long sGetInstalledAppPkgTime;

    public static JSONObject getAGGeo(){
        return null;
    }
    /**
     * @return 移动集团项目标识
     */
    public static String getAppId(Context context){
        // Fixed value equal to the part before the underscore in the channel string used by
        // getChannelId.
        return "SK2023";
    }

    /**
     * @return Android设备标识号
     */
    public static String getMId(Context context) {
        return IdentityManager.getMid(context);
    }

    /**
     * @return 渠道号
     */
    public static String getChannelId(Context context) {
        // The channel string has the form prefix_sub: splitting "SK2023_1000" on "_" gives
        // ["SK2023", "1000"], so this returns "SK2023" and getSubChannelId returns "1000".
        String channelId = "SK2023_1000";
        String[] channelArray = channelId.split("_");
        return channelArray[0];
    }

    /**
     * @return 子渠道号
     */
    public static String getSubChannelId(Context context) {
        // Same fixed string as getChannelId; index 1 is the part after the underscore, so a string
        // without "_" would make this index throw ArrayIndexOutOfBoundsException.
        String channelId = "SK2023_1000";
        String[] channelArray = channelId.split("_");
        return channelArray[1];
    }

    public static String getProductVersionName(Context context){
        return "1.0";
    }

    /**
     * @return ANDROID_ID
     */
    public static String getAndroidId(Context context) {
        return DeviceUtils.getAndroidId(context);
    }

    /**
     * @return IMEI
     */
    public static String getDeviceId(Context context){
        return DeviceUtils.getDeviceId(context);
    }

    /**
     * @return IMSI
     */
    public static String getIMSI(Context context){
        return DeviceUtils.getIMSI(context);
    }

    /**
     * @return IMEI
     */
    public static String getIMEI(Context context) {
        // Same DeviceUtils call as getDeviceId, so both methods return the same value.
        return DeviceUtils.getDeviceId(context);
    }

    /**
     * @return MAC地址
     */
    public static String getMacAddress(Context context) {
        return DeviceUtils.getMacAddress(context);
    }

    /**
     * @return 设备屏幕的宽度、高度
     */
    public static int[] getScreenSize(Context context) {
        return DeviceUtils.getScreenSize(context);
    }

    /**
     * @return 屏幕密度
     */
    public static float getScreenDensity(Context context) {
        return DeviceUtils.getScreenDensity(context);
    }

    /**
     * @return 屏幕像素密度,屏幕的物理密度以每英寸的点数（dpi）表示。
     */
    public static int getScreenDensityDpi(Context context) {
        return DeviceUtils.getScreenDensityDpi(context);
    }

    /**
     * @return 是否是横屏
     */
    public static boolean isOrientationLandscape(Context context) {
        return DeviceUtils.isOrientationLandscape(context);
    }

    /**
     * @return 是否是电话
     */
    public static boolean isPhone(Context context) {
        return true;
    }

    /**
     * @return 返回服务商名称 ： <br>
     * <li> SIM_OPERATOR_CHINA_MOBILE = 1 ：中国移动 </li>
     * <li> SIM_OPERATOR_CHINA_UNICOM = 2 ：中国联通 </li>
     * <li> SIM_OPERATOR_CHINA_TELECOM = 3 ：中国电信 </li>
     */
    public static int getProviderType(Context context) {
        return DeviceUtils.getProviderType(context);
    }

    /**
     * 获取SIM卡运营商名称
     * @param context Context
     * @return SIM卡运营商名称
     */
    public static String getSimOperator(Context context){
        return DeviceUtils.getSimOperator(context);
    }

    /**
     * 获取Sim卡类型
     * @param context Context
     * @return Sim卡类型
     */
    public static String getSimType(Context context){
        // Starts as "other" and keeps that value for any code outside 1 to 3, e.g. a provider type
        // of 0 or 4 yields "other", while 2 yields "unicom".
        String simType = "other";

        switch (getProviderType(context)) {
            case 1:
                simType = "cmcc";
                break;
            case 2:
                simType = "unicom";
                break;
            case 3:
                simType = "telecom";
                break;
            default:
                break;
        }

        return simType;
    }

    /**
     * @return 返回网络类型
     */
    public static int getNetworkType(Context context) {
        return NetworkUtils.getNetworkType(context);
    }

    /**
     * @return 返回网络名称 eg: 中国移动CMNet
     */
    public static String getNetworkName(Context context) {
        return NetworkUtils.getNetworkName(context);
    }

    /**
     * @desc:获取IP地址
     * @return 返回IP
     */
    public static String getIP() {
        return DspAdMgr.getIP();
    }

    /**
     * @return 决定地域
     */
    public static String getLanguageArea(Context context) {
        return DeviceUtils.getLanguageArea(context);
    }

    /**
     * @return 操作系统版本号
     */
    public static String getSystemRelease() {
        // The Build field is read inside a catch-all so a failure is logged and turned into an
        // empty string instead of propagating; the other Build getters below follow the same
        // pattern.
        try {
            return Build.VERSION.RELEASE;
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
        }
        return "";
    }

    /**
     * @return 系统品牌
     */
    public static String getSystemBrand() {
        try {
            return Build.BRAND;
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
        }
        return "";
    }

    /**
     * @return 系统型号
     */
    public static String getSystemModel() {
        try {
            return Build.MODEL;
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
        }
        return "";
    }

    /**
     * @return 获取生产厂家
     */
    public static String getManufacture() {
        try {
            return Build.MANUFACTURER;
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
        }
        return "";
    }

    /**
     * @return 系统版本号
     */
    public static int getSystemVersionCode() {
        // Falls back to -1 instead of an empty string because the result is the int API level.
        try {
            return Build.VERSION.SDK_INT;
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
        }
        return -1;
    }

    /**
     * @return 设备基带信息
     */
    public static String getDeviceDisplay() {
        try {
            return Build.DISPLAY;
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
        }
        return "";
    }

    /**
     * 获取手机SD卡可用容量
     * @return SD卡可用容量
     */
    public static long getAvailableExtSpace(){
        return SDCardUtils.getAvailableExtSpace();
    }

    /**
     * 获取手机data可用容量
     * @return data可用容量
     */
    public static long getAvailableDataSpace(){
        return SDCardUtils.getAvailableDataSpace();
    }

    /** 获取总的运行内存 */
    public static long getTotalMem() {
        return DeviceUtils.getTotalMem();
    }

    /** 获取可用内存 */
    public static long getAvailableMem(Context context) {
        return DeviceUtils.getAvailableMem(context);
    }

    /**
     * @return ROM名称 eg:YunOS、MIUI、Flyme、EMUI等
     */
    public static String getROMName(){
        return DeviceUtils.getRomName();
    }

    /**
     * @return ROM版本 eg:YunOS、MIUI、Flyme、EMUI等
     */
    public static String getROMVersion(){
        return DeviceUtils.getRomVersion();
    }

    /**
     * 取得CPU内核个数
     */
    public static int getCPUNum(){

        try{
            // List the CPU directory and count the "cpuN" entries
            String[] cpuInfoCmds = DeviceUtils.executeCMD("ls /sys/devices/system/cpu");
            // Only the first element of the command result is scanned; "cpu[0-9]+" counts entries
            // such as cpu0 to cpu7 (8 matches) and skips names like cpufreq or cpuidle, which have
            // no digit right after "cpu".
            String cpuInfo = cpuInfoCmds[0];

            Pattern pattern = Pattern.compile("cpu[0-9]+");
            Matcher matcher = pattern.matcher(cpuInfo);

            int count = 0;
            while (matcher.find()){
                count++;
            }
            // Zero matches still report 1 core, so only a thrown error, logged below, produces -1.
            return Math.max(1, count);
        }catch(Throwable mainError){
            LogUtils.e("DSP_UTILS", "<参数>获取CPU内核个数异常!", mainError);
        }

        return -1;

    }

    /**
     * 取得CPU频率
     */
    public static long getCPUFrequency(){

        try{
            // Reads the maximum frequency of cpu0 only, and the first run of digits is parsed,
            // e.g. output "1804800" returns 1804800.
            String[] cpuFrequencyCmds = DeviceUtils.executeCMD("cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            String cpuFrequency = cpuFrequencyCmds[0];

            Pattern pattern = Pattern.compile("[0-9]+");
            Matcher matcher = pattern.matcher(cpuFrequency);
            // The loop returns on its first match, so it acts as an if: output with no digits
            // gives 0, while any exception, including an empty result array or a number too large
            // for long, gives -1.
            while (matcher.find()){
                String frequencyStr = matcher.group();
                return Long.parseLong(frequencyStr);
            }
            return 0;
        }catch(Throwable mainError){
            LogUtils.e("DSP_UTILS", "<参数>获取CPU频率异常!", mainError);
        }

        return -1;
    }

    /**
     * 是否有安装应用权限
     */
    public static int hasInstallPermission(Context context){
        // Maps the permission check to 1 or 0; with a null context the package name stays null and
        // is passed on as is.
        String packageName = null;
        if(context != null){
            packageName = context.getPackageName();
        }
        boolean isPermission = DeviceUtils.checkPermission(context, packageName, "android.permission.INSTALL_PACKAGES");
        return isPermission?1:0;
    }

    /**
     * 是否为系统签名
     */
    public static int hasSystemSign(Context context){
        if(context == null){
            return 0;
        }
        // Compares the signature strings DeviceUtils returns for the "android" package and for
        // this app; the result is 1 only when the system value is non-empty and equal, so two
        // empty values still give 0.
        String systemSignMD5 = DeviceUtils.getSignature(context, "android");
        String selfSignMD5 = DeviceUtils.getSignature(context, context.getPackageName());
        if(!TextUtils.isEmpty(systemSignMD5) && systemSignMD5.equals(selfSignMD5)){
            return 1;
        }
        return 0;
    }

    /**
     * 获取UserAgent
     */
    public static String getUserAgent(Context context){
        return DeviceUtils.getUserAgent(context);
    }

    /**
     * 获取经纬度
     * @return 经纬度
     */
    public static Double[] getLocation(Context context){
        return new Double[]{0d, 0d};
    }

    /**
     * 安装应用
     * @param packageName
     */
    public static void installedApp(String packageName){
        // Only an already populated list is updated: a null or empty list, or an empty name,
        // leaves it unchanged, and the contains check stops a name already present from being
        // added again.
        if(TextUtils.isEmpty(packageName) || sInstalledAppPkgList == null || sInstalledAppPkgList.isEmpty()){
            return;
        }
        if(!sInstalledAppPkgList.contains(packageName)){
            sInstalledAppPkgList.add(packageName);
        }
    }

    /**
     * 卸载应用
     * @param packageName
     */
    public static void unInstallApp(String packageName){
        if(TextUtils.isEmpty(packageName) || sInstalledAppPkgList == null || sInstalledAppPkgList.isEmpty()){
            return;
        }
        // List.remove drops only the first occurrence, and a name that is not in the list changes
        // nothing.
        sInstalledAppPkgList.remove(packageName);
    }

    /**
     * 获取机器上用户所安装的应用包名列表
     * @param context
     * @return
     */
    public static String getInstalledAppPkgList(Context context){
        // Delegates joining the shared list with "," to StringUtils; the context argument is not
        // used here.
        return StringUtils.listConvertString(sInstalledAppPkgList, ",");
    }

    /**
     * 正在运行应用列表
     * @param context
     * @return
     */
    public static String getRunningAppPkgList(Context context, int REPORTED_PKG_LIMIT){
        return null;
    }

    /**
     * @return http地址
     */
    public static String getFullHttpUrl(String urlSub) {
        // Both comparisons are between fixed literals: "ALPHA".equals("BETA") is false and
        // "BETA".equals("BETA") is true, so the beta host is returned and the last line is not
        // reached. urlSub is appended unchanged, so it needs its own leading "/".
        if("ALPHA".equals("BETA")){
            return "http://dsp-alpha.example:60022" + urlSub;
        }
        if("BETA".equals("BETA")){
            return "http://dsp-beta.example" + urlSub;
        }
        return "http://dsp.example" + urlSub;
    }

}
