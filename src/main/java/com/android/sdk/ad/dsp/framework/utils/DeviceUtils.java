/*
 * Collects device, SIM, network, screen, locale and ROM details through static lookups, and many
 * of them return a fallback (empty string, zero, null or a fixed default) instead of throwing.
 * Some results are kept in static fields after the first success so later calls skip system
 * services and shell commands: the TelephonyManager, the device id, the user agent and the ROM
 * name/version pair. Reads that go through the shell, such as total memory and system properties,
 * all pass through executeCMD, which returns stdout and stderr as strings. The user agent comes
 * from a preferences cache, or else from a WebView built on the main thread, so
 * getWebViewUserAgent can return before that value exists and getUserAgent then builds a
 * fixed-format string.
 */
package com.android.sdk.ad.dsp.framework.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebView;

import com.android.sdk.ad.dsp.core.common.preferences.PreferencesManager;
import com.android.sdk.ad.dsp.framework.thread.ThreadExecutorProxy;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceUtils {

    public static final int VERSION_CODES_FROYO = 8;

    //国内运营商
    public static final int SIM_CHINA_MOBILE = 1;
    public static final int SIM_UNICOM = 2;
    public static final int SIM_CHINA_TELECOM = 3;
    /**
     * Returned by getProviderType when the IMSI is empty or matches none of the listed prefixes.
     */
    public static final int SIM_UNKUNOWN = 0;
    /**
     * getRomInfoArray queries these system properties with getprop, checking the Aliyun key before
     * the MIUI key.
     */
    private static final String ROM_PROPERTY_ALIYUN = "ro.yunos.version";
    private static final String ROM_PROPERTY_MIUI = "ro.miui.ui.version.name";
    /**
     * Stored as the ROM name when the matching property above has a non-blank value.
     */
    private static final String ROM_NAME_ALIYUN = "aliyun";
    private static final String ROM_NAME_MIUI = "xiaomi";
    /**
     * Set from the first context passed to getTelephonyManager and reused for every later call.
     */
    private static TelephonyManager sTelephonyManager;

    /**
     * Shared by getUserAgent and getWebViewUserAgent, and may be written later by the runnable
     * posted to the main thread.
     */
    private static String sUserAgent;
    /**
     * Cached only once it is non-empty, so a null or empty device id is queried again on the next
     * call.
     */
    private static String mDeviceId;
    /**
     * Null until the first getRomInfoArray call, then a two-element array of name and version that
     * is never recomputed.
     */
    private static String[] sRomInfoArray;


    /**
     * The context is only used on the first call; after that the cached manager is returned
     * whatever context is passed.
     */
    public static TelephonyManager getTelephonyManager(Context context) {
        if (sTelephonyManager == null) {
            sTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return sTelephonyManager;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * There is no try/catch here, so any exception from the telephony call reaches the caller.
     */
    public static String getDeviceId(Context context) {
        if (TextUtils.isEmpty(mDeviceId)){
            mDeviceId = getTelephonyManager(context).getDeviceId();
        }
        return mDeviceId;
    }

    /**
     * 获得SubscriberId
     *
     * @param context
     * @return 运营商唯一id
     */
    public static String getIMSI(Context context) {
        // Not cached; getProviderType calls this on every invocation.
        return getTelephonyManager(context).getSubscriberId();
    }

    /**
     * 检查一个权限是否已经授权
     *
     * @param context 上下文对象
     * @param mPermission 检查的权限
     * @return 是否已经授权
     */
    public static boolean checkPermission(Context context, String mPermission) {
        // Any Throwable from the permission check is logged and reported as not granted, so this
        // method never throws.
        try {
            if(ContextCompat.checkSelfPermission(context, mPermission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "<工具>checkPermission:" + mPermission, e);
            return  false;
        }
        return false;
    }

    /**
     * 检查一个权限是否已经授权
     *
     * @param context 上下文对象
     * @param packageName 应用包名
     * @param permission 应用检查的权限
     * @return 是否已经授权
     */
    public static boolean checkPermission(Context context, String packageName, String permission) {
        // A null context or an empty package name or permission short-circuits to false after
        // logging.
        if(context == null || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(permission)) {
            LogUtils.e("DSP_UTILS","<工具>检查应用权限失败, 参数Context["+context+"]或PakcageName["+packageName+"]或Permission[%"+permission+"]为空!");
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            // Checks whether the named package holds the permission, not whether the calling app
            // does.
            if(pm.checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS","<工具>检查应用["+packageName+"]权限["+permission+"]异常!",e);
            return false;
        }
        return false;
    }

    /**
     * 获取应用的签名
     *
     * @param packageName 应用包名
     * @return 签名字符串
     */
    public static String getSignature(Context context, String packageName) {
        if(context == null || TextUtils.isEmpty(packageName)) {
            LogUtils.e("DSP_UTILS","<工具>获取应用签名失败, 参数Context["+context+"]或PakcageName["+packageName+"]为空!");
            return null;
        }
        try {
            // Only the first signature is hashed, and an empty array throws into the catch.
            // Failures return "", which differs from the null returned for bad arguments.
            Signature[] signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            return MD5Utils.encode(signatures[0].toByteArray());
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS","<工具>获取应用["+packageName+"]签名异常!");
            return "";
        }
    }

    /**
     * Runs cat on /proc/meminfo and converts the MemTotal figure from kB to bytes. For example,
     * "MemTotal: 3805420 kB" gives 3805420 * 1024 = 3896750080. Returns 0 when nothing matches or
     * the command fails.
     */
    public static long getTotalMem() {
        try {
            String info[] = executeCMD("cat /proc/meminfo");
            // Matches non-digits after "MemTotal", captures the digit run, then requires
            // non-digits followed by "kB".
            String regex = "MemTotal[\\D]+([\\d]+)[\\D]+kB";
            Matcher mat = Pattern.compile(regex).matcher(info[0]);
            if (mat.find()) {
                return Long.parseLong(mat.group(1)) * 1024;
            }
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "<工具>获取总运行内存异常！", e);
        }
        return 0;
    }

    public static String getSystemProperty(String propName) {
        // Returns the raw stdout of getprop, or "" if the command could not run, so callers must
        // extract the value themselves, as getRomInfoArray does with a non-whitespace pattern.
        return executeCMD("getprop " + propName)[0];
    }

    /**
     * 执行Linux命令, 获取命令执行结果
     *
     * @param cmd 执行的Linux命令
     * @return 命令执行后返回的结果, 第一个元素为执行Linux命令后返回信息, 第二个元素为执行Linux命令后返回错误信息
     */
    public static String[] executeCMD(String cmd) {
        // Both slots start as "", so callers indexing [0] or [1] get a string even when exec
        // fails.
        String[] results = {"", ""};
        Process process = null;
        try {
            // Runtime.exec(String) splits the command on whitespace and runs it without a shell,
            // so pipes and redirects are not interpreted.
            process = Runtime.getRuntime().exec(cmd);
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "<工具>执行Linux指令失败:" + cmd, e);
            return results;
        }

        InputStream input = null;
        InputStream error = null;
        ByteArrayOutputStream buffer = null;
        try {
            input = process.getInputStream();
            error = process.getErrorStream();
            buffer = new ByteArrayOutputStream();
            byte[] readBuffer = new byte[1024];
            int bytesRead = 0;
            // Stdout is read to its end before stderr is touched, and each read blocks until data
            // or end of stream arrives.
            while ((bytesRead = input.read(readBuffer)) != -1) {
                buffer.write(readBuffer, 0, bytesRead);
            }
            // Bytes are decoded with the platform default charset.
            results[0] = new String(buffer.toByteArray());
            // Resetting the buffer lets it be reused for stderr without carrying stdout bytes into
            // results[1].
            buffer.reset();
            while ((bytesRead = error.read(readBuffer)) != -1) {
                buffer.write(readBuffer, 0, bytesRead);
            }
            results[1] = new String(buffer.toByteArray());

        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "<工具>执行Linux指令失败:" + cmd, e);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Throwable e) {
            }
            try {
                if (error != null) {
                    error.close();
                }
            } catch (Throwable e) {
            }
            try {
                if (buffer != null) {
                    buffer.close();
                }
            } catch (Throwable e) {
            }
        }
        return results;
    }

    /**
     * SimOperator
     */
    public static String getSimOperator(Context context) {
        // Uses the telephony MCC+MNC first. If that is empty and the resource configuration has a
        // positive mcc, it formats mcc followed by mnc padded to two digits, e.g. mcc 460, mnc 1
        // gives "46001". If telephony returns null and mcc is 0, null is returned. "" is returned
        // only on an exception.
        try {
            TelephonyManager telephonyManager = getTelephonyManager(context);
            String simOperator = telephonyManager.getSimOperator();
            if (TextUtils.isEmpty(simOperator)) {
                Configuration systemConfiguration = context.getResources().getConfiguration();
                if (systemConfiguration.mcc > 0) {
                    simOperator = String.format("%d%02d", systemConfiguration.mcc,
                            systemConfiguration.mnc);
                }
            }
            return simOperator;
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "<DSP工具>获取运营商失败.", e);
        }
        return "";
    }

    /**
     * 屏幕尺寸
     *
     * @param context
     * @return
     */
    public static int[] getScreenSize(Context context) {
        // There is no exception handling here. The width and height are the current display pixels
        // and swap with rotation, which is why DrawUtils sorts them.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        return new int[] { screenWidth, screenHeight };
    }

    /**
     * 获取状态栏高度
     *
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform "status_bar_height" dimension by name instead of through a
        // compiled resource id.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");

        int statusHeight = resources.getDimensionPixelSize(resourceId);
        if (statusHeight < 0) {// 万一取到-1
            statusHeight = 0;
        }
        return statusHeight;
    }

    /**
     * 屏幕密度
     *
     * @param context
     * @return
     */
    public static float getScreenDensity(Context context) {
        // Stays 0 if any step throws, so callers should treat 0 as unknown.
        float density = 0;
        try {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            density = dm.density;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return density;
    }

    /**
     * 屏幕密度dpi
     *
     * @param context
     * @return
     */
    public static int getScreenDensityDpi(Context context) {
        int dpi = 0;
        try {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            dpi = dm.densityDpi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }

    /**
     * 获取国内运营商
     *
     * @param context
     * @return
     */
    public static int getProviderType(Context context) {
        // Matches the start of the IMSI (MCC 460 plus a two-digit MNC) against fixed lists. For
        // example, "460011234567890" starts with "46001" and gives SIM_UNICOM. Other prefixes give
        // 0.
        int type = 0;
        String imsi = getIMSI(context);
        if ( !TextUtils.isEmpty(imsi) ) {
            //中国移动
            if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46004")
                    || imsi.startsWith("46007") ) {
                type = SIM_CHINA_MOBILE;
            } else if (imsi.startsWith("46001") || imsi.startsWith("46006") ) { // 中国联通
                type = SIM_UNICOM;
            } else if (imsi.startsWith("46003") || imsi.startsWith("46005") ) { // 中国电信
                type = SIM_CHINA_TELECOM;
            }
        }
        return type;
    }

    /**
     * 得到本机的ip
     *
     * @return
     */
    public static String getHostIP() {
        // Walks every interface and its addresses in enumeration order, skipping IPv6 and
        // 127.0.0.1. Returns null if no address qualifies or enumeration throws.
        String hostIp = null;
        try {
            Enumeration nis = NetworkInterface.getNetworkInterfaces();
            InetAddress ia = null;
            while (nis.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) nis.nextElement();
                Enumeration<InetAddress> ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    ia = ias.nextElement();
                    if (ia instanceof Inet6Address) {
                        continue; // skip ipv6
                    }
                    String ip = ia.getHostAddress();
                    // 过滤掉127.0.0.1
                    if (!"127.0.0.1".equals(ip)) {
                        hostIp = ia.getHostAddress();
                        // The break leaves only the inner loop. The outer loop goes on, so a later
                        // interface with a qualifying IPv4 address overwrites hostIp, and the
                        // result comes from the last such interface.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hostIp;
    }

    /**
     * 判断设备是否为横屏
     *
     * @param context
     * @return 是否是横屏
     */
    public static boolean isOrientationLandscape(Context context) {
        // Any orientation other than landscape, including undefined, yields false.
        Configuration mConfiguration = context.getResources().getConfiguration();
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
    }

    /**
     * 获取MAC地址
     *
     * @param context
     * @return
     */
    public static String getMacAddress(Context context) {
        // Tries three sources in order, and each is used only while mac is still empty: the wlan0
        // sysfs file via cat, the eth0 sysfs file, then WifiManager connection info. Errors from
        // the first two are swallowed.
        String mac = "";
        try {
            //通过cat命令读取MAC地址
            Process pp = null;
            try {
                String cmd="cat /sys/class/net/wlan0/address";
                pp = Runtime.getRuntime().exec(cmd);
                InputStreamReader ir = new InputStreamReader(pp.getInputStream());
                LineNumberReader input = new LineNumberReader(ir);
                String line = "";
                // Only the first line of output is kept. If readLine returns null at once, the
                // loop ends and mac stays "".
                for (; null != line;) {
                    line = input.readLine();
                    if(null != line) {
                        mac = line.trim(); // 去空格
                        break;
                    }
                }
            } catch (Throwable e){
            }
            //读取eth0的MAC地址
            if(TextUtils.isEmpty(mac)) {
                try {
                    // Upper-cases the file content and keeps the first 17 characters, the length
                    // of "AA:BB:CC:DD:EE:FF". Shorter content throws before the assignment, so mac
                    // stays "". The wlan0 value above keeps its original case.
                    mac = loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
                } catch (Exception e){
                }
            }
            //通过WifiManager获取
            if(TextUtils.isEmpty(mac)) {
                WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                mac = info != null ? info.getMacAddress() : "";
            }
        } catch (Throwable e) {
            LogUtils.e("[MAC]","<工具>获取MAC地址失败",e);
        }
        return mac;
    }

    /**
     * Reads the whole file via loadReaderAsString, and any exception propagates to the caller.
     */
    private static String loadFileAsString(String fileName) throws Exception {
        FileReader reader = new FileReader(fileName);
        String text = loadReaderAsString(reader);
        reader.close();
        return text;
    }

    /**
     * Appends 4096-char chunks until read returns -1, so a zero-length read simply loops again.
     */
    private static String loadReaderAsString(Reader reader) throws Exception {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        int readLength = reader.read(buffer);
        while (readLength >= 0) {
            builder.append(buffer, 0, readLength);
            readLength = reader.read(buffer);
        }
        return builder.toString();
    }

    /**
     * 获取国际码（如果可用的话--否则返回ZZ）
     *
     * @param context
     * @return
     */
    public static String getLocal(Context context) {
        // Returns the SIM country ISO in upper case. If that is empty or throws (e.g. a null ISO
        // fails on toUpperCase), it falls back to the default locale's country, then to "ZZ".
        String local = null;
        try {
            TelephonyManager telephonyManager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if(telephonyManager!=null){
                local = telephonyManager.getSimCountryIso().toUpperCase();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if( TextUtils.isEmpty(local)){
            local = Locale.getDefault().getCountry().toUpperCase();
        }
        if(TextUtils.isEmpty(local)){
            local = "ZZ";
        }
        if (local == null) {
            local = "error";
        }
        return local;
    }

    /**
     * 获取国际码（如果可用的话---带参数）
     *
     * @param context
     * @return
     */
    public static String getLanguageArea(Context context)
    {
        // Builds "language_country" in lower case. For example, locale language "zh" with SIM ISO
        // "cn" gives "zh_cn". When the SIM ISO is missing or lookup throws, the default locale's
        // country is used instead.
        Locale locale = Locale.getDefault();
        String mylocale = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if(telephonyManager != null)
            {
                mylocale = telephonyManager.getSimCountryIso();
                if(mylocale != null && !mylocale.equals(""))
                {
                    mylocale = String.format("%s_%s", StringUtils.toLowerCase(locale.getLanguage()), mylocale.toLowerCase());
                }
            }
        } catch (Throwable t) {
        }
        if(mylocale == null || mylocale.equals(""))
        {
            mylocale = String.format("%s_%s", StringUtils.toLowerCase(locale.getLanguage()), StringUtils.toLowerCase(locale.getCountry()));
        }
        if(TextUtils.isEmpty(mylocale)){
            mylocale = "zh_CN";
        }
        return mylocale;
    }

    /**
     * 获取语言（如：中文返回zh--没有返回zh）
     *
     * @param context
     * @return
     */
    public static String getLanguage(Context context) {
        String local = null;
        try {
            // Lower-cased through StringUtils, with "zh" returned when the language is empty.
            local = Locale.getDefault().getLanguage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(TextUtils.isEmpty(local)){
            return "zh";
        }
        return StringUtils.toLowerCase(local);
    }


    /**
     * ua
     *
     * @param context
     * @return
     */
    public static String getUserAgent(Context context) {
        // The generated fallback below is returned but not stored, so the next call tries the
        // WebView path again.
        if (TextUtils.isEmpty(sUserAgent)) {
            sUserAgent = DeviceUtils.getWebViewUserAgent(context);
            if (TextUtils.isEmpty(sUserAgent)) {
                // For example, release "9", language "en" and model "X1" give "Mozilla/5.0 (Linux;
                // U; Android 9; en; X1) AppleWebKit/534.30 ...".
                return String.format("Mozilla/5.0 (Linux; U; Android %s; %s; %s) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30", Build.VERSION.RELEASE, Locale.getDefault().getLanguage(), Build.MODEL);
            }
        }
        return sUserAgent;
    }

    /**
     * Synchronized on the class so concurrent callers do not both start a lookup while the first
     * is in progress. It prefers the value saved under "user_agent". Otherwise it posts WebView
     * creation to the main thread and returns whatever sUserAgent holds when the post returns,
     * which may still be empty.
     */
    public static synchronized String getWebViewUserAgent(final Context context){
        if (TextUtils.isEmpty(sUserAgent)) {
            try {
                // This value is written by the runnable below, so after one successful WebView
                // read, later process starts skip creating a WebView.
                sUserAgent = PreferencesManager.getInstance().getStringValue("user_agent", "");
                if (!TextUtils.isEmpty(sUserAgent)) {
                    return sUserAgent; // 优先读取本地配置
                }
            } catch (Throwable e) {
                LogUtils.printStackTrace(e);
            }
            ThreadExecutorProxy.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A WebView has to be created on the main thread, which is why this runs
                        // inside runOnMainThread.
                        WebView webView = new WebView(context);
                        sUserAgent = webView.getSettings().getUserAgentString();
                    } catch (Throwable e) {
                    }
                    if (!TextUtils.isEmpty(sUserAgent)) {
                        try {
                            PreferencesManager.getInstance().putStringValue("user_agent", sUserAgent);
                        } catch (Throwable e) {
                            LogUtils.printStackTrace(e);
                        }
                    }
                }
            });
        }
        return sUserAgent;
    }

    /**
     * 获取剩余运行内存
     *
     * @return 剩余运行内存
     */
    public static long getAvailableMem(Context context) {
        // A null context returns 0. Otherwise it returns ActivityManager's available memory in
        // bytes, or 0 if the query throws.
        if (context == null) {
            return 0;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            return mi.availMem;
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "<工具>获取剩余运行内存异常！", e);
        }
        return 0;
    }

    /**
     *  获取ROM名和版本号
     *
     * @return ROM信息, [0]:ROM名, [1]:版本号
     */
    private static String[] getRomInfoArray() {
        // Computed once. Each property's getprop output is matched against a non-whitespace
        // pattern, so blank output counts as absent and the first token becomes the version. With
        // neither property set, Build.MANUFACTURER and Build.DISPLAY are used.
        if(sRomInfoArray == null){
            sRomInfoArray = new String[]{"",""};
            Pattern mPattern = Pattern.compile("[\\S]+");
            Matcher mMatcher = mPattern.matcher(getSystemProperty(ROM_PROPERTY_ALIYUN));

            if(mMatcher.find()) {
                sRomInfoArray[0] = ROM_NAME_ALIYUN;
                sRomInfoArray[1] = mMatcher.group();
            } else {
                mMatcher = mPattern.matcher(getSystemProperty(ROM_PROPERTY_MIUI));
                if(mMatcher.find()) {
                    sRomInfoArray[0] = ROM_NAME_MIUI;
                    sRomInfoArray[1] = mMatcher.group();
                } else {
                    sRomInfoArray[0] = Build.MANUFACTURER;
                    sRomInfoArray[1] = Build.DISPLAY;
                }
            }
        }
        return sRomInfoArray;
    }

    /**
     * 获取ROM名
     *
     * @return ROM名
     */
    public static String getRomName() {
        return getRomInfoArray()[0];
    }

    /**
     * 获取ROM版本号
     *
     * @return ROM版本号
     */
    public static String getRomVersion() {
        return getRomInfoArray()[1];
    }

    /**
     * Multiplies by the display density and adds 0.5 before truncating, which rounds positive
     * results to the nearest integer. For example, 10dp at density 2.75 gives 27.5 + 0.5, so 28. A
     * null value fails when it is unboxed.
     */
    public static int dip2px(Context context,Float value){
        float density = context.getResources().getDisplayMetrics().density;
        return (int)(value*density + 0.5f);
    }

    /**
     * The inverse rounding of dip2px. For example, 28px at density 2.75 gives 10.18 + 0.5, so 10.
     */
    public static int px2dip(Context context,Float value){
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (value/density+0.5f);
    }
}
