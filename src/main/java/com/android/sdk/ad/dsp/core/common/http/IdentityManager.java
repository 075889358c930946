package com.android.sdk.ad.dsp.core.common.http;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Base64;

import com.android.sdk.ad.dsp.core.DspAdManager;
import com.android.sdk.ad.dsp.framework.utils.DeviceUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class IdentityManager {
    private static IdentityManager sInstance;

    private String mMid;
    private String mBid;

    private int mMidSource = 0;

    private IdentityManager() {
    }

    public static IdentityManager getInstance() {
        if (sInstance == null) {
            synchronized (IdentityManager.class) {
                if (sInstance == null) {
                    sInstance = new IdentityManager();
                }
            }
        }

        return sInstance;
    }

    public synchronized static String getMid(Context context) {
        if (sInstance == null) {
            sInstance = IdentityManager.getInstance();
        }

        if (!TextUtils.isEmpty(sInstance.mMid)) {
            if (Build.VERSION.SDK_INT < 23 || sInstance.mMidSource == 1 || ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return sInstance.mMid;
            }
            sInstance.writeInternalMid(sInstance.mMid);
            sInstance.writeExternalMid(sInstance.mMid);
            sInstance.mMidSource = 1;
            return sInstance.mMid;
        }

        int page = 0;
        while (TextUtils.isEmpty(sInstance.mMid)) {
            try {
                switch (page) {
                    case 0:
                        sInstance.mMid = sInstance.readInternalMid();
                        sInstance.mMidSource = 1;
                        break;
                    case 1:
                        sInstance.mMid = sInstance.readExternalMid();
                        sInstance.mMidSource = 1;
                        break;
                    case 2:
                        sInstance.mMid = sInstance.getOldMid();
                        break;
                    case 3:
                        sInstance.mMid = sInstance.createMid();
                        break;
                    default:
                        page = -1;
                        break;
                }
            } catch (Throwable e) {
                LogUtils.e("DSP_UTILS", "", e);
            }

            if (page == -1) {
                return sInstance.mMid;
            }

            page++;
        }

        sInstance.writeInternalMid(sInstance.mMid);
        sInstance.writeExternalMid(sInstance.mMid);

        return sInstance.mMid;
    }

    public static String randomUUID() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    public static String toUUID(String str) throws Throwable {
        return UUID.nameUUIDFromBytes(str.getBytes()).toString().replaceAll("-", "");
    }

    public static long getCRC(String str) throws Throwable {
        CRC32 crc = new CRC32();
        crc.update(str.getBytes("UTF-8"));
        return crc.getValue();
    }

    private static Context getContext() {
        return DspAdManager.getInstance().getContext();
    }

    public synchronized String getBid() {
        int page = 0;
        while (TextUtils.isEmpty(mBid)) {
            switch (page) {
                case 0:
                    mBid = InternalProp.getInstance().read(InternalProp.PROP_APP_BID);
                    break;
                case 1:
                    mBid = randomUUID();
                    InternalProp.getInstance().write(InternalProp.PROP_APP_BID, mBid);
                    break;
                default:
                    page = -1;
                    break;
            }

            if (page == -1)
                break;

            page++;
        }

        return mBid;
    }

    private String readInternalMid() {
        return readMid(InternalProp.getInstance(), InternalProp.PROP_APP_MID);
    }

    private void writeInternalMid(String mid) {
        writeMid(InternalProp.getInstance(), InternalProp.PROP_APP_MID, mid);
    }

    private String readExternalMid() {
        String mid = null;
        int page = 0;
        while (TextUtils.isEmpty(mid)) {
            switch (page) {
                case 0:
                    mid = readMid(ExternalProp.getInstance(), ExternalProp.PROP_MID_META);
                    break;
                case 1:
                    mid = readMid(ExternalProp.getInstance(), ExternalProp.PROP_MID_ANDROID);
                    break;
                case 2:
                    mid = readMid(ExternalProp.getInstance(), ExternalProp.PROP_MID_CONFIG);
                    break;
                case 3:
                    mid = readMid(ExternalProp.getInstance(), ExternalProp.PROP_MID_DATA);
                    break;
                default:
                    page = -1;
                    break;
            }

            if (page == -1)
                break;

            page++;
        }

        return mid;
    }

    private void writeExternalMid(String mid) {
        int page = 0;
        while (true) {
            switch (page) {
                case 0:
                    writeMid(ExternalProp.getInstance(), ExternalProp.PROP_MID_META, mid);
                    break;
                case 1:
                    writeMid(ExternalProp.getInstance(), ExternalProp.PROP_MID_ANDROID, mid);
                    break;
                case 2:
                    writeMid(ExternalProp.getInstance(), ExternalProp.PROP_MID_CONFIG, mid);
                    break;
                case 3:
                    writeMid(ExternalProp.getInstance(), ExternalProp.PROP_MID_DATA, mid);
                    break;
                default:
                    page = -1;
                    break;
            }

            if (page == -1)
                break;

            page++;
        }
    }

    private String readMid(StringProp prop, String key) {
        String mid = deserializeMid(prop.read(key));
        return !verifyMid(mid) ? null : mid;
    }

    private void writeMid(StringProp prop, String key, String mid) {
        String new_mid = serializeMid(mid);

        if (!TextUtils.isEmpty(new_mid)) {
            if (!new_mid.equals(prop.read(key))) {
                prop.write(key, new_mid);
            }
        }
    }

    // Looks up the MID left by older versions: first the legacy database, then the legacy properties file.
    private String getOldMid() {
        String rslt = null;
        try {
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                File file = getContext().getDatabasePath("Basis.db");

                if (file.exists()) {
                    if (file.isFile()) {
                        db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
                        cursor = db.rawQuery("SELECT sql_value FROM setting_basis WHERE sql_key='DeviceDao.MID'", null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                rslt = cursor.getString(0);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                LogUtils.e("DSP_UTILS", "[#]<MID>获取老版本MID失败[#]", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
                if (db != null) {
                    db.close();
                    db = null;
                }
            }

            if (!TextUtils.isEmpty(rslt))
                return rslt;

            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/.android/.system/s_id_key2-MID.properties");
            if (file.exists()) {
                if (file.isFile()) {
                    FileInputStream in = new FileInputStream(file);
                    try {
                        Properties properties = new Properties();
                        properties.load(in);
                        rslt = properties.getProperty("mid", null);
                    } finally {
                        in.close();
                    }
                }
            }
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "[#]<MID>获取老版本MID失败[#]", e);
        }
        return rslt;
    }

    private String createMid() {
        try {
            String imsi = DeviceUtils.getIMSI(getContext());
            if (verifySerialNumber(imsi))
                return "ssid" + toUUID(imsi + Build.MODEL);
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "", e);
        }
        return "ssid" + randomUUID();
    }

    private String deserializeMid(String str) {
        try {
            if (!TextUtils.isEmpty(str)) {
                MidInfo info = MidInfo.parseJSONObject(new String(Base64.decode(str, Base64.NO_WRAP)));
                if (info != null) {
                    if (getCRC(info.getData()) == info.getCode()) {
                        return info.getData();
                    }
                }
            }
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "", e);
        }
        return null;
    }

    private String serializeMid(String mid) {
        try {
            if (!TextUtils.isEmpty(mid)) {
                MidInfo info = new MidInfo();
                info.setCode(getCRC(mid));
                info.setData(mid);
                String info_str = StringUtils.toString(MidInfo.produceJSONObject(info));
                if (TextUtils.isEmpty(info_str)) return "";
                return Base64.encodeToString(info_str.getBytes(), Base64.NO_WRAP);
            }
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "", e);
        }
        return null;
    }

    private boolean verifyMid(String mid) {
        if (!TextUtils.isEmpty(mid)) {
            Pattern PATTERN = Pattern.compile("(ssid|uuid)[\\d\\w]{16,32}");
            return PATTERN.matcher(mid).matches();
        }
        return false;
    }

    private boolean verifySerialNumber(String imsi) {
        if (!TextUtils.isEmpty(imsi)) {
            Pattern PATTERN = Pattern.compile("");
            Matcher matcher = PATTERN.matcher(imsi);
            String mark = null;
            while (matcher.find()) {
                if (mark == null) {
                    mark = matcher.group();
                } else if (!mark.equals(matcher.group())) {
                    return true;
                }
            }
        }
        return false;
    }
}
