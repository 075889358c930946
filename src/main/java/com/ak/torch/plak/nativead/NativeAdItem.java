package com.ak.torch.plak.nativead;

import com.ak.torch.base.model.AdData2;
import com.ak.torch.base.model.AdMeta;
import com.ak.torch.plak.bean.SplashAdBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad of the ad source's answer, with its splash details.
 */
public final class NativeAdItem extends AdData2 {

    private final SplashAdBean detail;

    public NativeAdItem(JSONObject json, AdMeta meta) throws JSONException {
        super(json, meta);
        this.detail = new SplashAdBean(json);
    }

    @Override
    public final Object getDetail() {
        return detail;
    }
}
