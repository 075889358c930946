package com.android.sdk.ad.dsp.core.common.http;

import com.android.sdk.ad.dsp.core.DspAdManager;

import java.io.File;

public class InternalProp extends StringProp {
    public final static String PROP_APP_CALLER = EncryptUtil.get("[#]platform/frame/prop/app_caller[#]");
    public final static String PROP_APP_BID = EncryptUtil.get("[#]platform/frame/prop/app_bid[#]");
    public final static String PROP_APP_MID = EncryptUtil.get("[#]platform/frame/prop/app_mid[#]");

    private static InternalProp instance;

    private InternalProp() {
    }

    public synchronized static InternalProp getInstance() {
        if (instance == null) {
            instance = new InternalProp();
        }
        return instance;
    }

    @Override
    protected File getFolder() {
        return DspAdManager.getInstance().getContext() != null ? DspAdManager.getInstance().getContext().getFilesDir() : null;
    }
}
