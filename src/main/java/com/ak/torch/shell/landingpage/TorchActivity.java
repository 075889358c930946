package com.ak.torch.shell.landingpage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ak.torch.common.bridge.ActivityBridge;
import com.ak.torch.core.Core;

/**
 * The client's one activity: it shows the screen its intent's "type" names (1 landing page,
 * 2 reward video, 3 reward app page), through Core.getBridge, and closes when there is none.
 */
public final class TorchActivity extends Activity {

    private ActivityBridge bridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bridge = Core.getBridge(getIntent().getIntExtra("type", 0));
        if (bridge == null) {
            finish();
            return;
        }
        bridge.onInit(this);
        bridge.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bridge != null) {
            bridge.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bridge != null) {
            bridge.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bridge != null) {
            bridge.onDestroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (bridge != null) {
            bridge.onNewIntent(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (bridge != null) {
            bridge.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return (bridge != null && bridge.dispatchKeyEvent(event)) || super.dispatchKeyEvent(event);
    }
}
