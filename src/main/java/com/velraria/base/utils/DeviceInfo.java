/*
 * Collects device, hardware, telephony and network facts from Android APIs, /proc and /sys files,
 * and reflection. The identifier getters cache their results in static fields and turn null into
 * "". Their checks use isEmpty, so an empty result is queried again on the next call, while a
 * non-empty one is kept for the life of the process. getUniqueId hashes the device id, Android ID
 * and serial together, and init calls it once to fill those caches. Most methods catch failures
 * and return "", 0, 1, null or the placeholder MAC "02:00:00:00:00:00" instead of throwing.
 */
package com.velraria.base.utils;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;

import com.ak.base.app.AppContext;
import com.ak.base.hash.HashUtils;
import com.ak.base.log.ErrorLogger;
import com.ak.base.store.StreamCloser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * A utility class to retrieve some device information.
 */
public final class DeviceInfo {
    /**
     * Computed once by getUniqueId. Unlike the other identifier fields, it is not turned into "",
     * so it holds whatever HashUtils.hash returned.
     */
    private static String uniqueId;
    private static String deviceId;
    private static String hashedDeviceId;

    private static String androidId;
    private static String hashedAndroidId;

    private static String subscriberId;
    private static String serialNumber;
    private static String hashedSerial;

    private static String model;
    private static String osVersion;
    private static String brand;
    private static String manufacturer;
    private static String userAgent;

    /**
     * 获取存储空间
     */
    public static long getTotalStorageMb() {
        // Measures the data partition returned by Environment.getDataDirectory, not external
        // storage.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize;
        long blockCount;
        // The long getters exist from API 18. Because blockSize is a long either way, the product
        // is computed in long. Example: 4096-byte blocks × 7,864,320 blocks = 32,212,254,720
        // bytes, which gives 30,720 MB.
        if (AppContext.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            blockSize = stat.getBlockSizeLong();
            blockCount = stat.getBlockCountLong();
        } else {
            blockSize = stat.getBlockSize();
            blockCount = stat.getBlockCount();
        }
        return (blockSize * blockCount / 1024 / 1024);
    }

    public static long getTotalMemoryMb() {
        long totalMemoryKb = 0;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            // Expects the first line of /proc/meminfo to look like "MemTotal: 3882312 kB".
            // Splitting on whitespace puts the number at index 1.
            String[] arrayOfString = br.readLine().split("\\s+");
            totalMemoryKb = Long.valueOf(arrayOfString[1]);//获得系统总内存，单位是KB
            br.close();
        } catch (IOException e) {
        }
        // Uses integer division, so 3882312 kB gives 3791 MB; a failed read leaves 0.
        return totalMemoryKb / 1024;
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(final View view) {
        InputMethodManager mgr = (InputMethodManager) AppContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) {
            IBinder windowToken = view.getWindowToken();
            if (windowToken != null) {
                // Does nothing when the view is null or has no window token, such as when it is
                // not attached; flag 0 requests no special hide behaviour.
                mgr.hideSoftInputFromWindow(windowToken, 0);
            }
        }
    }

    public static CellLocation getCellLocation() {
        TelephonyManager telephonyManager = AppContext.getTelephonyManager();
        try {
            // Returns null when the permission check fails or the call throws, so callers must
            // handle null.
            if (AppContext.hasPermission("getCellLocation", Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                return telephonyManager.getCellLocation();
            }
        } catch (Exception e1) {
        }
        return null;
    }

    public static List<CellInfo> getAllCellInfo() {
        TelephonyManager telephonyManager = AppContext.getTelephonyManager();
        try {
            // getAllCellInfo exists from API 17 (JELLY_BEAN_MR1); below that, this always returns
            // null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && AppContext.hasPermission("getAllCellInfo", Manifest.permission.ACCESS_COARSE_LOCATION)) {
                return telephonyManager.getAllCellInfo();
            }
        } catch (Exception e1) {
        }
        return null;
    }

    public static List<NeighboringCellInfo> getNeighboringCellInfo() {
        TelephonyManager telephonyManager = AppContext.getTelephonyManager();
        try {
            if (AppContext.hasPermission("getNeighboringCellInfo", Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // Like the other cell queries, returns null when the permission is refused or the
                // call throws.
                return telephonyManager.getNeighboringCellInfo();
            }
        } catch (Exception e1) {
        }
        return null;
    }

    public static String getOperator() {
        String netOperator = "";
        try {
            TelephonyManager telephonyManager = AppContext.getTelephonyManager();
            // 获取手机类型
            int phoneType = telephonyManager.getPhoneType();
            // 如果是CDMA网络
            if (phoneType == TelephonyManager.PHONE_TYPE_CDMA
                    && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                netOperator = telephonyManager.getNetworkOperator();
            } else if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                netOperator = telephonyManager.getSimOperator();
            }
        } catch (Throwable e) {
            // ignore
        }
        // Turns a null from TelephonyManager into "".
        return TextUtils.isEmpty(netOperator) ? "" : netOperator;
    }

    public static int getOperatorType() {
        String operator = getOperator();
        int mccMnc = 0;
        try {
            // Parses the MCC+MNC string as a number, so "46001" becomes 46001 and gives 2. An
            // empty operator throws NumberFormatException, which is logged and leaves 0.
            mccMnc = Integer.valueOf(operator);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        // All mapped codes carry mobile country code 460; any other code, or an unparsed one,
        // gives 0.
        if (mccMnc == 46000 || mccMnc == 46002) {
            // 中国移动
            return 1;
        } else if (mccMnc == 46001) {
            // 中国联通
            return 2;
        } else if (mccMnc == 46003) {
            // 中国电信
            return 3;
        } else {
            return 0;
        }
    }

    public static String getSubscriberId() {
        // Queries only while the cached value is empty and the permission is granted; a failed
        // query leaves null, which becomes "" below.
        if (TextUtils.isEmpty(subscriberId) && AppContext.hasPermission("getSubscriberId", Manifest.permission.READ_PHONE_STATE)) {
            try {
                subscriberId = AppContext.getTelephonyManager().getSubscriberId();
            } catch (Throwable ignored) {
            }
        }

        if (subscriberId == null) {
            subscriberId = "";
        }
        return subscriberId;
    }

    public static int getCellId() {
        TelephonyManager telephonyManager = AppContext.getTelephonyManager();
        CellLocation cellLocation = null;
        // This method has no try/catch, so an exception from TelephonyManager reaches the caller.
        if (AppContext.hasPermission("getCellId", Manifest.permission.ACCESS_COARSE_LOCATION)) {
            cellLocation = telephonyManager.getCellLocation();
        }
        if (cellLocation == null) {
            return 0;
        }
        int cellId;
        // GSM locations give the cell id and CDMA locations give the base station id. Other
        // location types and a missing location both give 0, so 0 does not tell these cases apart.
        if (cellLocation instanceof GsmCellLocation) {
            cellId = ((GsmCellLocation) cellLocation).getCid();
        } else if (cellLocation instanceof CdmaCellLocation) {
            cellId = ((CdmaCellLocation) cellLocation).getBaseStationId();
        } else {
            cellId = 0;
        }
        return cellId;
    }

    /**
     * 获取设备的CPU数目
     *
     * @return cpu核心数
     */
    public static int getCpuCoreCount() {
        try {
            File dir = new File("/sys/devices/system/cpu/");
            // Counts the entries that CpuDirFilter accepts. It falls back to 1 when listFiles
            // returns null, such as for an unreadable directory, or when anything throws.
            File[] files = dir.listFiles(new CpuDirFilter());
            if (files != null) {
                return files.length;
            } else {
                return 1;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            return 1;
        }
    }

    public static String getCpuName() {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        String cpuName = "";
        try {
            fileReader = new FileReader("/proc/cpuinfo");
            bufferedReader = new BufferedReader(fileReader);
            String stringLine = bufferedReader.readLine();
            // Splits the first line of /proc/cpuinfo at the first colon followed by whitespace;
            // the limit of 2 keeps later colons in the value. Example: "Processor\t: AArch64
            // Processor rev 4" gives "AArch64 Processor rev 4".
            String[] seperate = stringLine.split(":\\s+", 2);
            cpuName = seperate[1];
        } catch (IOException e) {
            ErrorLogger.log(e);
        } finally {
            StreamCloser.closeQuietly(fileReader);
            StreamCloser.closeQuietly(bufferedReader);
        }
        return cpuName;
    }

    public static String getMaxCpuFreq() {
        String result = "";
        InputStream in = null;

        Process process = null;
        try {
            // Runs cat as a child process on the cpufreq file, whose value is in kHz, for example
            // "1804800".
            String[] CMD = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            ProcessBuilder cmd = new ProcessBuilder(CMD);

            process = cmd.start();
            in = process.getInputStream();
            // Each chunk is decoded from the whole 24-byte buffer, whatever count read returned.
            // For output "1804800\n" in a fresh buffer, the string is those 8 characters plus 16
            // zero characters, and trim() at the end strips the newline and the zeros.
            byte[] re = new byte[24];
            while (in.read(re) != -1) {
                result = result + new String(re);
            }
        } catch (IOException ex) {
            // "N/A" marks a failed launch or read, as distinct from an empty output.
            result = "N/A";
            ErrorLogger.log(ex);
        } finally {
            if (process != null) {
                process.destroy();
            }
            StreamCloser.closeQuietly(in);
        }
        return result.trim();
    }

    /**
     * Caches the sysfs directory of an SD-type block device. "" means none was found, and because
     * emptiness triggers probing, devices without one probe again on every call.
     */
    private static String sdDevicePath = "";

    public static String getSdCid() {
        String sdPath = getSdDevicePath();
        try {
            // With no SD device, the path is empty and the relative name "cid" is opened instead;
            // when no such file exists, the catch returns "".
            FileReader fr = new FileReader(sdPath + "cid");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            br.close();
            return text;
        } catch (FileNotFoundException e1) {
            ErrorLogger.log(e1);
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
        return "";
    }

    public static String getSdName() {
        String sdPath = getSdDevicePath();
        try {
            // Follows the same lookup as getSdCid but reads the "name" attribute.
            FileReader fr = new FileReader(sdPath + "name");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            br.close();
            return text;
        } catch (FileNotFoundException e1) {
            ErrorLogger.log(e1);
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
        return "";
    }

    private static String getSdDevicePath() {
        if (TextUtils.isEmpty(sdDevicePath)) {
            String path = "";
            try {
                // Probes mmcblk0, mmcblk1 and mmcblk2 in order. Each match overwrites path, so the
                // highest-numbered block whose type reads "sd" wins. Example: mmcblk0 type "MMC"
                // and mmcblk1 type "SD" give the mmcblk1 directory.
                Boolean isSd = false;
                FileReader fr = new FileReader("/sys/block/mmcblk0/device/type");
                BufferedReader br = new BufferedReader(fr);
                String text = br.readLine().toLowerCase();
                isSd = text.contentEquals("sd");
                if (isSd) {
                    path = "/sys/block/mmcblk0/device/";
                }
            } catch (Exception e) {
            }
            try {
                Boolean isSd = false;

                FileReader fr = new FileReader("/sys/block/mmcblk1/device/type");
                BufferedReader br = new BufferedReader(fr);
                String text = br.readLine().toLowerCase();
                isSd = text.contentEquals("sd");
                if (isSd) {
                    path = "/sys/block/mmcblk1/device/";
                }
            } catch (Exception e) {
            }
            try {
                Boolean isSd = false;
                FileReader fr = new FileReader("/sys/block/mmcblk2/device/type");
                BufferedReader br = new BufferedReader(fr);
                String text = br.readLine().toLowerCase();
                isSd = text.contentEquals("sd");
                if (isSd) {
                    path = "/sys/block/mmcblk2/device/";
                }
            } catch (Exception e) {
            }
            sdDevicePath = path;
        }
        return sdDevicePath;
    }

    public static String getDeviceId() {
        try {
            // Queries only while the cached id is empty and the permission is granted; any
            // throwable is swallowed and leaves the previous value.
            if (TextUtils.isEmpty(deviceId) && AppContext.hasPermission("getDeviceId", Manifest.permission.READ_PHONE_STATE)) {
                deviceId = AppContext.getTelephonyManager().getDeviceId();
            }
        } catch (Throwable ignored) {
        }

        if (deviceId == null) {
            deviceId = "";
        }
        return deviceId;
    }

    public static String getHashedDeviceId() {
        if (TextUtils.isEmpty(hashedDeviceId)) {
            // Hashes whatever getDeviceId returns, including "" when no id was obtained.
            hashedDeviceId = HashUtils.hash(getDeviceId());
        }

        if (hashedDeviceId == null) {
            hashedDeviceId = "";
        }
        return hashedDeviceId;
    }

    public static String getAndroidId() {
        try {
            if (TextUtils.isEmpty(androidId)) {

                // Reads ANDROID_ID from Settings.Secure; a failure is logged and the value becomes
                // "".
                androidId = Settings.Secure.getString(AppContext.getContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);

            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }

        if (androidId == null) {
            androidId = "";
        }
        return androidId;
    }

    public static String getHashedAndroidId() {
        try {
            if (TextUtils.isEmpty(hashedAndroidId)) {
                // Caches the hash of the Android ID; a throwable is logged and leaves the previous
                // value.
                hashedAndroidId = HashUtils.hash(getAndroidId());
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        if (hashedAndroidId == null) {
            hashedAndroidId = "";
        }
        return hashedAndroidId;
    }

    public static String getHashedSerial() {
        if (TextUtils.isEmpty(hashedSerial)) {
            // Like getHashedDeviceId, this hashes "" when no serial was found.
            hashedSerial = HashUtils.hash(getSerial());
        }
        if (hashedSerial == null) {
            hashedSerial = "";
        }
        return hashedSerial;
    }

    public static String getSerial() {
        if (TextUtils.isEmpty(serialNumber)) {
            try {
                // First reads the system property "ro.serialno" through the hidden
                // android.os.SystemProperties.get method, invoked by reflection.
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                serialNumber = (String) get.invoke(c, "ro.serialno");
            } catch (Throwable ignored) {
            }
            // Falls back to Build.getSerial, which exists from API 26 (O), only when the property
            // read gave nothing.
            if (TextUtils.isEmpty(serialNumber) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    Class buildClass = Class.forName("android.os.Build");
                    if (buildClass != null) {
                        Method getSerialMethod = buildClass.getMethod("getSerial");
                        if (getSerialMethod != null) {
                            getSerialMethod.setAccessible(true);
                            serialNumber = (String) getSerialMethod.invoke(null);
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        if (serialNumber == null) {
            serialNumber = "";
        }
        return serialNumber;
    }

    /**
     * Reads the device's ids once at start, so later requests use the cached values.
     */
    public static void init() {
        getUniqueId();
    }

    public static String getUniqueId() {
        if (TextUtils.isEmpty(uniqueId)) {
            // Concatenates the three ids without a separator, so an empty device id and serial
            // with Android ID "a1b2" hash just "a1b2". The value is computed once per process and
            // does not follow later changes in its parts.
            uniqueId = HashUtils.hash(getDeviceId() + getAndroidId() + getSerial());
        }
        return uniqueId;
    }

    public static String getModel() {
        if (TextUtils.isEmpty(model)) {
            model = Build.MODEL;
        }
        return model;
    }

    public static String getOsVersion() {
        if (TextUtils.isEmpty(osVersion)) {
            osVersion = Build.VERSION.RELEASE;
        }
        if (TextUtils.isEmpty(osVersion)) {
            osVersion = "";
        }
        return osVersion;
    }

    public static int getSdkVersion() {
        // Not cached; it reads the build constant on every call.
        return Build.VERSION.SDK_INT;
    }

    public static String getBrand() {
        if (TextUtils.isEmpty(brand)) {
            brand = Build.BRAND;
        }
        if (TextUtils.isEmpty(brand)) {
            brand = "";
        }
        return brand;
    }

    public static String getManufacturer() {
        if (TextUtils.isEmpty(manufacturer)) {
            manufacturer = Build.MANUFACTURER;
        }
        if (TextUtils.isEmpty(manufacturer)) {
            manufacturer = "";
        }
        return manufacturer;
    }

    public static String getLocale() {
        // Locale.toString gives forms such as "en_US".
        return Locale.getDefault().toString();
    }

    public static String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            String userAgent;
            // WebSettings.getDefaultUserAgent exists from API 17. Below that, or if it throws, the
            // JVM property "http.agent" is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    userAgent = WebSettings.getDefaultUserAgent(AppContext.getContext());
                } catch (Exception e) {
                    userAgent = System.getProperty("http.agent");
                }
            } else {
                userAgent = System.getProperty("http.agent");
            }
            StringBuffer sb = new StringBuffer();
            for (int i = 0, length = userAgent.length(); i < length; i++) {
                char c = userAgent.charAt(i);
                if (c <= '\u001f' || c >= '\u007f') {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            userAgent = sb.toString();
            if (TextUtils.isEmpty(userAgent)) {
                userAgent = "";
            }
            // Qualified with the class name because the local variable shadows the static field.
            DeviceInfo.userAgent = userAgent;
        }
        return userAgent;
    }

    public static boolean isTablet(Context context) {
        // Masks out the screen-size bits of screenLayout; LARGE and any larger size count as a
        // tablet.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getRandomUuid() {
        String uuid;
        try {
            // 这里catch所有异常，包括Errors
            uuid = UUID.randomUUID().toString();
        } catch (Throwable e) {
            // The fallback joins the throwable's hash code and Clock.now(), so it is not in UUID
            // format.
            uuid = String.valueOf(e.hashCode()) + String.valueOf(Clock.now());
        }
        return uuid;
    }

    /**
     * 获取设备wifi下的MAC地址
     *
     * @return MAC地址
     */
    public static String getMacAddress(Context context) {
        String macAddress = null;
        //如果系统版本小于6.0，则使用WifiManager获取
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            macAddress = getWifiMacAddress(context);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            //如果系统版本大于6.0小于7.0，则使用文件读取方式
            macAddress = getWifiMacFromFile();
        } else {
            //如果系统版本大于7.0，则使用网络读取方式
            macAddress = getWifiMacFromInterface();
        }
        return macAddress;
    }

    /**
     * 版本号小于6.0时,使用WifiInfo获取
     */
    private static String getWifiMacAddress(Context context) {
        if (context == null) {
            // Returns the placeholder when there is no context or WifiManager, but null below when
            // no connection info is available.
            return "02:00:00:00:00:00";
        }

        WifiManager wifiManager = (WifiManager) (context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        if (wifiManager == null) {
            return "02:00:00:00:00:00";
        } else {
            WifiInfo wifiInfo = null;
            try {
                wifiInfo = wifiManager.getConnectionInfo();
            } catch (Exception ignored) {
            }

            if (wifiInfo == null) {
                return null;
            } else {
                String wifiMac = wifiInfo.getMacAddress();
                // Upper-cases with the English locale, so the hex letters A–F stay ASCII whatever
                // the default locale is.
                return !TextUtils.isEmpty(wifiMac) ? wifiMac.toUpperCase(Locale.ENGLISH) : wifiMac;
            }
        }
    }

    /**
     * 版本号为6.0时，使用读取文件方式获取mac
     */
    private static String getWifiMacFromFile() {
        String WifiAddress = "02:00:00:00:00:00";
        try {
            // Reads the first line of wlan0's address file; an empty file makes readLine return
            // null, and an IOException keeps the placeholder.
            WifiAddress = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address"))).readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return WifiAddress;
    }


    /**
     * 版本号大于7.0时，使用网络方式获取mac
     */
    private static String getWifiMacFromInterface() {
        try {
            // Only the interface named wlan0 (case-insensitive) is used. If none exists, or if
            // anything throws, such as getNetworkInterfaces returning null, the placeholder is
            // returned.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        // 获取不到值直接返回空
                        return "";
                    }

                    StringBuilder buf = new StringBuilder();
                    for (byte b : macBytes) {
                        // Formats each byte as two upper-case hex digits plus a colon, then drops
                        // the trailing colon. Negative bytes print without sign extension, so
                        // {0x00, 0x1A, 0xAA} gives "00:1A:AA".
                        buf.append(String.format("%02X:", b));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    return buf.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }
}
