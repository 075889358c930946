/*
 * Hosts a landing page inside an Activity through the ActivityBridge lifecycle callbacks. onCreate
 * reads the window flags, url and key from the intent, builds a LandingPageView as the content
 * view and loads the url. Later callbacks forward resume, pause and destroy to that view, reload
 * it from onNewIntent, and route the back key to the view's own back handling. The view is
 * released and set to null on destroy, so the lifecycle callbacks check it for null before use.
 */
package com.ak.torch.landingpage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.ak.torch.common.bridge.ActivityBridge;

public class LandingPageBridge extends ActivityBridge {
    public static final String WINDOW_FLAGS = "WindowFlags";
    private LandingPageView landingPageView;
    /**
     * Static, so the last loaded url is shared by every bridge instance in the process; onCreate
     * and onNewIntent both overwrite it.
     */
    private static String url;

    @Override
    public void onInit(Activity activity) {
        super.onInit(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default of -1 has every bit set, so an intent with no WindowFlags extra also passes
        // this test and goes fullscreen; flags of 0 skip it, while -1 & FLAG_FULLSCREEN equals
        // FLAG_FULLSCREEN.
        if ((getActivity().getIntent().getIntExtra(WINDOW_FLAGS, -1) & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        url = getActivity().getIntent().getStringExtra("url");
        String key = getActivity().getIntent().getStringExtra("key");
        landingPageView = new LandingPageView(getActivity(), key);
        getActivity().setContentView(landingPageView);
        landingPageView.loadUrl(url);
        new StringBuilder("LandingPage:").append(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (landingPageView != null) {
            landingPageView.destroy();
            landingPageView = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (landingPageView != null) {
            landingPageView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (landingPageView != null) {
            landingPageView.pause();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The page is reloaded only while the view exists; any exception is swallowed, so a bad
        // new intent leaves the shown page in place.
        try {
            if (landingPageView != null) {
                url = intent.getStringExtra("url");
                landingPageView.loadUrl(url);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is consumed on both down and up, but the view's back handling runs
                // only on up, so one press acts once and never reaches super.dispatchKeyEvent.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    landingPageView.onBackPressed();
                }
                return true;
            default:
        }
        return super.dispatchKeyEvent(event);
    }
}
