package com.ak.torch.base.module;

import com.ak.torch.base.model.AdData2;

import org.json.JSONObject;

/**
 * An ad-source module the dispatcher hands requests to. The module type is the middle part of
 * the dispatcher codes it serves (type 2 serves 1020xx).
 */
public abstract class ApiModuleBase {

    public abstract int getModuleType();

    public abstract String getModuleName();

    /**
     * Serves one dispatcher code; null for a code the module does not serve.
     */
    public Object invoke(int code, Object... args) {
        return null;
    }

    /**
     * Rebuilds a stored ad of the given kind; null when the kind is not the module's.
     */
    public AdData2 createAdData(int type, JSONObject json) {
        return null;
    }
}
