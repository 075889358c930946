/*
 * Reads Wi-Fi and connectivity state through AppContext's system services, and each method first
 * checks a permission with AppContext.hasPermission. The Wi-Fi methods turn a missing permission
 * or a thrown exception into a neutral default: an empty string, 0 or an empty array.
 * getNetworkType and isNetworkConnected have no catch; they return 0 or false only when the
 * permission is missing or there is no active network. getNetworkType maps the active connection
 * to a small integer code.
 */
package com.velraria.base.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkUtils2 {
    /**
     * Returns "" when the permission is missing, the connection info is null, the BSSID is empty
     * or a call throws.
     */
    public static String getConnectedBssid() {
        try {
            if (AppContext.hasPermission("getConnectedBssid", "android.permission.ACCESS_WIFI_STATE")) {
                WifiManager wifiManager = AppContext.getWifiManager();
                WifiInfo info = wifiManager.getConnectionInfo();
                if (info != null && !TextUtils.isEmpty(info.getBSSID())) {
                    return info.getBSSID();
                }
            }
        } catch (Throwable ignore) {
        }

        return "";
    }

    /**
     * Returns 0 when the permission is missing or a call throws, including when the connection
     * info is null.
     */
    public static int getConnectedRssi() {
        try {
            if (AppContext.hasPermission("getConnectedRssi", "android.permission.ACCESS_WIFI_STATE")) {
                WifiManager wifiManager = AppContext.getWifiManager();
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                return wifiInfo.getRssi();
            }
        } catch (Throwable t) {
        }
        return 0;
    }

    /**
     * Returns the SSID exactly as the connection info reports it, or "" when the permission is
     * missing, the value is empty or a call throws.
     */
    public static String getConnectedSsid() {
        try {
            if (AppContext.hasPermission("getConnectedSsid", "android.permission.ACCESS_WIFI_STATE")) {
                WifiManager wifiManager = AppContext.getWifiManager();
                WifiInfo info = wifiManager.getConnectionInfo();
                if (info != null && !TextUtils.isEmpty(info.getSSID())) {
                    return info.getSSID();
                }
            }
        } catch (Throwable ignore) {
        }
        return "";
    }

    /**
     * Returns an empty list rather than null on a missing permission or an error; the wrapped
     * call's own result may still be null, and getWifiListJson checks for that.
     */
    private static List<ScanResult> getScanResults() {
        try {
            if (AppContext.hasPermission("getWifiList", "android.permission.ACCESS_WIFI_STATE")) {
                return AppContext.getWifiManager().getScanResults();
            }
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }
        return new ArrayList<>();
    }

    /**
     * Builds one object per scan result, keyed by SSID with the BSSID as its value; a network
     * named net1 gives {"net1": its BSSID}. A failed put still appends the empty object, so the
     * array keeps one entry per result.
     */
    public static JSONArray getWifiListJson() {
        JSONArray json = new JSONArray();
        try {
            List<ScanResult> scanResults = getScanResults();
            if (scanResults != null) {
                for (ScanResult result : scanResults) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put(result.SSID, result.BSSID);
                    } catch (JSONException e) {
                        ErrorLogger.logError(e);
                    }
                    json.put(obj);
                }
            }
        } catch (Throwable t) {
            ErrorLogger.logError(t);
        }
        return json;
    }

    /**
     * Returns 0 when there is no permission or no connection, and 1 for Wi-Fi. For mobile it
     * returns 2 for 2G subtypes, 3 for 3G subtypes, 4 for LTE and 5 for unknown. Other connection
     * types, such as Ethernet, stay at 0.
     */
    public static int getNetworkType() {
        String serviceName = "getActiveNetworkInfo";
        String permission = "android.permission.ACCESS_NETWORK_STATE";

        int netType = 0;
        if (!AppContext.hasPermission(serviceName, permission)) {
            return netType;
        }

        NetworkInfo info = null;
        ConnectivityManager manager = AppContext.getConnectivityManager();

        if (manager != null) {
            info = manager.getActiveNetworkInfo();
        }

        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = 1;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                String subtypeName = info.getSubtypeName();
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netType = 2;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        netType = 3;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        netType = 3;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = 4;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        netType = 5;
                        break;
                    // Subtypes not listed fall back to the subtype name: "GSM" gives 2,
                    // "TD-SCDMA", "WCDMA" or "CDMA2000" give 3, and any other name gives 5.
                    default:
                        if (subtypeName.equalsIgnoreCase("GSM")) {
                            netType = 2;
                        } else if (subtypeName.equalsIgnoreCase("TD-SCDMA") ||
                                subtypeName.equalsIgnoreCase("WCDMA") ||
                                subtypeName.equalsIgnoreCase("CDMA2000")) {
                            netType = 3;
                        } else {
                            netType = 5;
                        }
                }
            }
        }
        return netType;
    }

    /**
     * Reports the active network's availability flag, not its connected state, and returns false
     * when the permission is missing or there is no active network.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = AppContext.getConnectivityManager();
        if (AppContext.hasPermission("isNetworkConnected", "android.permission.ACCESS_NETWORK_STATE")) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null)
                return ni.isAvailable();
        }
        return false;
    }
}
