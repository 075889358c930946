package com.ak.torch.plak;

import android.support.annotation.Keep;

import com.ak.torch.base.config.TorchConfig;
import com.ak.torch.base.model.AdData2;
import com.ak.torch.base.model.AdRequest;
import com.ak.torch.base.model.DisplayConfig;
import com.ak.torch.base.module.ApiModuleBase;
import com.ak.torch.base.text.KeyFormatter;
import com.ak.torch.core.request.AdLoadCallback;
import com.ak.torch.plak.nativead.NativeAdItem;
import com.ak.torch.plak.online.NativeAdLoader;
import com.ak.torch.plak.online.OnlineSplashLoader;

import org.json.JSONException;
import org.json.JSONObject;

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

    /**
     * 102001: native ads (request, callback); 102010: native splash (request, boot mode, callback),
     * returning the running load.
     */
    @Override
    @SuppressWarnings("unchecked")
    public final Object invoke(int code, Object... args) {
        switch (code) {
            case 102001:
                new NativeAdLoader(withSlotConfig((AdRequest) args[0]), (AdLoadCallback) args[1]).request();
                return null;
            case 102010:
                OnlineSplashLoader loader = new OnlineSplashLoader(withSlotConfig((AdRequest) args[0]), (Integer) args[1], (AdLoadCallback) args[2]);
                loader.request();
                return loader;
            default:
                return null;
        }
    }

    /**
     * Gives the request the slot config of its ad space, whose space key goes on the wire as its
     * space id.
     */
    private static AdRequest withSlotConfig(AdRequest request) {
        DisplayConfig config = new DisplayConfig();
        config.setAppKey(KeyFormatter.format(TorchConfig.appKey, "^ag{1}"));
        config.setSpaceKey(KeyFormatter.format(request.getAdSpaceId(), "^ag{1}"));
        return request.setSlotConfig(config);
    }

    /**
     * Type 1 is an ad of this source, stored as its JSON.
     */
    @Override
    public final AdData2 createAdData(int type, JSONObject json) {
        if (type != 1) {
            return null;
        }
        try {
            return new NativeAdItem(json, null);
        } catch (JSONException e) {
            return null;
        }
    }
}
