package com.evnelia.maker;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.evnelia.maker.Services.GenerateWaveFormCache;

import java.util.HashMap;
import java.util.Map;

public class UILapplication extends Application {
    private static UILapplication sInstance;

    public static UILapplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // The waveform pass, which starts the suggestion when it ends
        startService(new Intent(this, GenerateWaveFormCache.class));
    }

    /**
     * The music-recognition service's settings, in the map ACRCloudRecognizer takes. They are
     * read from the resources, where the service account's values belong.
     */
    public static Map<String, Object> GetAcrcloudConfigurations(Context context) {
        Map<String, Object> config = new HashMap<>();
        config.put("host", context.getString(R.string.acrcloud_host));
        config.put("access_key", context.getString(R.string.acrcloud_access_key));
        config.put("access_secret", context.getString(R.string.acrcloud_access_secret));
        return config;
    }
}
