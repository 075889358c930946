/*
 * Shows a splash presenter in the given container and loads native ads for it through
 * NativeAdLoader, with OnlineSplashViewListener handling the results. The constructor sets layout
 * type 1 on the request it is given. The package fields are state that the listener reads and
 * writes.
 */
package com.ak.torch.plak.online;

import android.app.Activity;
import android.widget.FrameLayout;

import com.velraria.base.utils.Clock;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.base.model.AdRequest;
import com.ak.torch.core.request.AdLoadCallback;
import com.ak.torch.core.request.LoadRequest;
import com.ak.torch.plak.view.SplashPresenter;

public final class OnlineSplashViewLoader implements LoadRequest {

    AdRequest adRequest;

    /**
     * Set by the listener after the first success. Once it is true, request skips presenter.show
     * and results are reported instead.
     */
    boolean loaded = false;
    AdLoadCallback loadCallback;
    TorchAdViewLoaderListener listener;
    final SplashPresenter presenter;
    private Activity activity;
    private FrameLayout container;
    private int viewType;

    /**
     * Set just before each load request; the listener's reports are timed from it.
     */
    long startTime;

    public OnlineSplashViewLoader(AdRequest adRequest, Activity context, FrameLayout container, AdLoadCallback callback,
                                  TorchAdViewLoaderListener listener, int viewType) {
        this.activity = context;
        this.adRequest = adRequest;
        this.container = container;
        this.loadCallback = callback;
        this.listener = listener;
        this.viewType = viewType;
        this.adRequest.setLayoutType(1);
        presenter = new SplashPresenter(activity, container, listener, viewType);
    }

    @Override
    public final void request() {
        if (!loaded) presenter.show();
        NativeAdLoader viewLoader = new NativeAdLoader(adRequest, new OnlineSplashViewListener(this));
        startTime = Clock.now();
        viewLoader.request();
        presenter.bind(viewLoader);
    }
}
