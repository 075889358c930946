package com.ak.torch.common.bridge;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * A screen of the client that Core.getBridge hands to the hosting activity (TorchActivity), which
 * passes it its life cycle.
 */
public abstract class ActivityBridge {

    private Activity activity;

    public void onInit(Activity activity) {
        this.activity = activity;
    }

    public final Activity getActivity() {
        return activity;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * True when the screen used the key; otherwise the activity handles it.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }
}
