package com.android.sdk.ad.dsp.core.common.http;

import android.os.Environment;

import java.io.File;

public class ExternalProp extends StringProp {
    public static final String PROP_MID_META = EncryptUtil.get("[#]system_meta.config[#]");
    public static final String PROP_MID_ANDROID = EncryptUtil.get("[#].android/system.dat[#]");
    public static final String PROP_MID_CONFIG = EncryptUtil.get("[#]config/setting.dat[#]");
    public static final String PROP_MID_DATA = EncryptUtil.get("[#]data/config.dat[#]");

    private static ExternalProp instance;

    private ExternalProp() {
    }

    public static synchronized ExternalProp getInstance() {
        if (instance == null) {
            instance = new ExternalProp();
        }
        return instance;
    }

    @Override
    protected File getFolder() {
        return Environment.getExternalStorageDirectory();
    }
}
