package com.zz.sdk.core.common.http;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lorsatix.activity.SplashScreenActivity;
import com.zz.sdk.framework.utils.DeviceUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.NetworkUtils;
import com.zz.sdk.framework.utils.SDCardUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ZZHttpParameUtils {

    private static final String ENVIRONMENT = "BETA";

    private static volatile List<String> sInstalledAppPkgList;

    private static long sGetInstalledAppPkgTime = 0;

    public static String getMId(Context context) {
        return IdentityManager.getMid();
    }

    public static String getAndroidId(Context context) {
        return DeviceUtils.getAndroidId(context);
    }

    public static String getDeviceId(Context context) {
        return DeviceUtils.getDeviceId(context);
    }

    public static String getIMSI(Context context) {
        return DeviceUtils.getIMSI(context);
    }

    public static String getIMEI(Context context) {
        return DeviceUtils.getDeviceId(context);
    }

    public static String getMacAddress(Context context) {
        return DeviceUtils.getMacAddress(context);
    }

    public static int[] getScreenSize(Context context) {
        return DeviceUtils.getScreenSize(context);
    }

    public static float getScreenDensity(Context context) {
        return DeviceUtils.getScreenDensity(context);
    }

    public static int getScreenDensityDpi(Context context) {
        return DeviceUtils.getScreenDensityDpi(context);
    }

    public static boolean isOrientationLandscape(Context context) {
        return DeviceUtils.isOrientationLandscape(context);
    }


    public static int getProviderType(Context context) {
        return DeviceUtils.getProviderType(context);
    }

    public static String getSimOperator(Context context) {
        return DeviceUtils.getSimOperator(context);
    }

    public static String getSimType(Context context) {
        int providerType = DeviceUtils.getProviderType(context);
        switch (providerType) {

            case 1:
                return "cmcc";
            case 2:
                return "unicom";
            case 3:
                return "telecom";
            default:
                return "other";
        }
    }

    public static int getNetworkType(Context context) {
        return NetworkUtils.getNetworkType(context);
    }

    public static String getNetworkName(Context context) {
        return NetworkUtils.getNetworkName(context);
    }


    public static String getIP() {
        return SplashScreenActivity.IP;
    }

    public static String getLanguageArea(Context context) {
        return DeviceUtils.getLanguageArea(context);
    }

    /**
     * 系统版本
     */
    public static String getSystemRelease() {
        try {
            return android.os.Build.VERSION.RELEASE;
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
            return "";
        }
    }

    /**
     * 手机品牌
     */
    public static String getSystemBrand() {
        try {
            return android.os.Build.BRAND;
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
            return "";
        }
    }

    /**
     * 设备型号
     */
    public static String getSystemModel() {
        try {
            return android.os.Build.MODEL;
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
            return "";
        }
    }

    /**
     * 设备厂商
     */
    public static String getManufacture() {
        try {
            return android.os.Build.MANUFACTURER;
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
            return "";
        }
    }

    /**
     * 设备版本
     */
    public static int getSystemVersionCode() {
        try {
            return Build.VERSION.SDK_INT;
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
            return -1;
        }
    }

    /**
     * 设备版本号
     */
    public static String getDeviceDisplay() {
        try {
            return android.os.Build.DISPLAY;
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
            return "";
        }
    }

    public static long getAvailableExtSpace() {
        return SDCardUtils.getAvailableExtSpace();
    }

    public static long getAvailableDataSpace() {
        return SDCardUtils.getAvailableDataSpace();
    }

    public static long getTotalMem() {
        return DeviceUtils.getTotalMem();
    }

    public static long getAvailableMem(Context context) {
        return DeviceUtils.getAvailableMem(context);
    }

    public static String getROMName() {
        return DeviceUtils.getRomName();
    }

    public static String getROMVersion() {
        return DeviceUtils.getRomVersion();
    }

    /**
     * 获取手机CPU核心个数
     */
    public static int getCPUNum() {
        try {
            String[] results = DeviceUtils.executeCMD("ls /sys/devices/system/cpu");
            Pattern p = Pattern.compile("cpu[0-9]+");
            Matcher matcher = p.matcher(results[0]);
            int count = 0;
            while (matcher.find()) {
                count++;
            }
            return Math.max(count, 1);
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "<参数>获取CPU内核个数异常!", e);
        }
        return -1;
    }

    /**
     * 获取手机CPU最大频率
     */
    public static long getCPUFrequency() {
        try {
            String[] results = DeviceUtils.executeCMD("cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            Pattern p = Pattern.compile("[0-9]+");
            Matcher matcher = p.matcher(results[0]);
            if (matcher.find()) {
                return Long.parseLong(matcher.group());
            }
            return 0;
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "<参数>获取CPU频率异常!", e);
        }
        return -1;
    }

    public static int hasInstallPermission(Context context) {
        boolean result = DeviceUtils.checkPermission(context, context != null ? context.getPackageName() : null,
                Manifest.permission.INSTALL_PACKAGES);
        return result ? 1 : 0;
    }

    public static int hasSystemSign(Context context) {
        if (context == null) {
            return 0;
        }

        String frameworkSignature = DeviceUtils.getSignature(context, "android");
        String selfSignature = DeviceUtils.getSignature(context, context.getPackageName());

        if (!TextUtils.isEmpty(frameworkSignature) && frameworkSignature.equals(selfSignature)) {
            return 1;
        }

        return 0;
    }


    public static String getUserAgent(Context context) {
        return DeviceUtils.getUserAgent(context);
    }



    public static Double[] getLocation(Context context){

        return new Double[]{0.00d, 0.00d};
    }

    public static void installedApp(String appPkg) {
        if (TextUtils.isEmpty(appPkg) || sInstalledAppPkgList == null || sInstalledAppPkgList.isEmpty())
            return;

        if (!sInstalledAppPkgList.contains(appPkg)) {
            sInstalledAppPkgList.add(appPkg);
        }
    }
    public static void unInstallApp(String appPkg){

        if (TextUtils.isEmpty(appPkg) || sInstalledAppPkgList == null || sInstalledAppPkgList.isEmpty())
            return;
        sInstalledAppPkgList.remove(appPkg);
    }

    public static String getInstalledAppPkgList(Context context){
        return StringUtils.listConvertString(sInstalledAppPkgList, ",");
    }

    public static String getRunningAppPkgList(Context context, int size) {
        return null;
    }

    public static  String getAppId(Context context) {

        return "SK2023";
    }

    public static String getSubChannelId(Context context) {

        return "1000";
    }

    public static  String getChannelId(Context context) {

        return "SK2023";
    }

    public static String getProductVersionName(Context context) {

        return "1.0";
    }

    public static boolean isPhone(Context context) {

        return true;
    }

    public static String getFullHttpUrl(String url) {
        if (ENVIRONMENT.equals("ALPHA")){
            return "http://192.168.0.220:8088" + url;
        }
        if (ENVIRONMENT.equals("BETA")){
            return "http://test.api.example" + url;
        }
        return "http://api.example" + url;
    }

    public static JSONObject getAGGeo() {

        JSONObject geo = null;


        return geo;
    }
}
