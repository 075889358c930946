package com.ak.torch.core.dispatch;

import com.ak.base.log.ErrorLogger;
import com.ak.torch.base.model.AdData2;
import com.ak.torch.base.module.ApiModuleBase;
import com.ak.torch.base.platform.SdkPlatforms;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands requests from the core to the ad-source modules. Code 103001 loads the modules; any other
 * code goes to the module whose type is the code's middle part, (code / 1000) % 100, and gives
 * null when no such module is loaded. The core's own module (type 3) is there from the start.
 */
public final class AdDispatcher {

    private static final AdDispatcher instance = new AdDispatcher();

    private final Map<Integer, ApiModuleBase> modules = new ConcurrentHashMap<>();

    public static AdDispatcher getInstance() {
        return instance;
    }

    private AdDispatcher() {
        CoreApiModule core = new CoreApiModule();
        modules.put(core.getModuleType(), core);
    }

    public final Object invoke(int code, Object... args) {
        if (code == 103001) {
            loadModules();
            return null;
        }
        ApiModuleBase module = modules.get((code / 1000) % 100);
        if (module == null) {
            ErrorLogger.log("no module for " + code);
            return null;
        }
        return module.invoke(code, args);
    }

    private void loadModules() {
        for (String className : SdkPlatforms.MODULE_CLASSES) {
            try {
                ApiModuleBase module = (ApiModuleBase) Class.forName(className).newInstance();
                modules.put(module.getModuleType(), module);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Rebuilds a stored ad through the first module that knows its kind.
     */
    public final AdData2 createAdData(int type, JSONObject json) {
        for (ApiModuleBase module : modules.values()) {
            AdData2 ad = module.createAdData(type, json);
            if (ad != null) {
                return ad;
            }
        }
        return null;
    }
}
