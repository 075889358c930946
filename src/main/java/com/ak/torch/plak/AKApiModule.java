package com.ak.torch.plak;

import android.support.annotation.Keep;

import com.ak.torch.base.module.ApiModuleBase;

@Keep
public class AKApiModule extends ApiModuleBase {
    @Override
    public final int getModuleType() {
        return 2;
    }

    @Override
    public final String getModuleName() {
        return "";
    }
}
