package com.lorsatix.widget.library;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Holds a refreshable view (see getRefreshableView) and the pull mode. With Mode.DISABLED no pull
 * gesture is taken; the list's last-item callback is then the only way to load more.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T mRefreshableView;
    private Mode mMode = Mode.DISABLED;

    public PullToRefreshBase(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final Mode getMode() {
        return mMode;
    }
}
