package com.ak.torch.core.report;

import android.view.View;

import com.ak.async.TaskExecutor;
import com.ak.base.net.HttpRequest;
import com.ak.base.net.HttpTask;
import com.ak.torch.base.model.AdParams;

/**
 * Follows an ad's video view while its video plays: a view taken off the screen before release
 * (the video's end) calls the video's stop links (event 84).
 */
public final class VideoHelper implements View.OnAttachStateChangeListener {

    private final AdParams params;
    private View view;

    public VideoHelper(AdParams params) {
        this.params = params;
    }

    public final VideoHelper attach(View view) {
        this.view = view;
        if (view != null) {
            view.addOnAttachStateChangeListener(this);
        }
        return this;
    }

    public final void release() {
        if (view != null) {
            view.removeOnAttachStateChangeListener(this);
            view = null;
        }
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        release();
        for (String url : params.getUrls(84)) {
            TaskExecutor.getInstance().execute(new HttpTask(new HttpRequest(url, null)));
        }
    }
}
