/*
 * Base activity that lays a bottom sheet over a fragment container, giving the sheet a default
 * peek of one seventh of the screen's longer side and padding the container's bottom by the same
 * amount. State changes reported by the sheet behavior, and the protected close and hide methods,
 * go through updateBehaviorStatus. That method resets the peek height for the new state, fixes the
 * container padding and tells subclasses through onStateChanged whether the sheet is expanded.
 * onClickMore and onScrolled have the signatures of the nested SheetBehaviorCallback: a click
 * hides the sheet, and scrolling a view to its bottom while the peek is zero brings the sheet back
 * collapsed.
 */
package com.evnelia.maker.news.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.sdk.ad.dsp.framework.utils.DeviceUtils;

import de.mateware.snacky.R;

public class SheetBehaviorActivity extends AppCompatActivity {
    private int mNewsDefaultHeight;
    private View mMainFragmentContainer;
    private RelativeLayout mDesignBottomSheetLayout;
    private BottomSheetBehavior mDesignBottomSheetBehavior;

    private int mScreenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int[] size = DeviceUtils.getScreenSize(getApplicationContext());
        // The longer side is used so the value does not change with orientation; e.g. a 1080x1920
        // screen gives 1920 and a default peek of 274 (1920/7 with integer division).
        mScreenHeight = Math.max(size[0],size[1]);
        mNewsDefaultHeight = mScreenHeight/7;
        mDesignBottomSheetLayout = (RelativeLayout) findViewById(R.id.design_bottom_sheet);
        mDesignBottomSheetBehavior = BottomSheetBehavior.from(mDesignBottomSheetLayout);
        mDesignBottomSheetBehavior.setPeekHeight(mNewsDefaultHeight);

        mMainFragmentContainer = findViewById( com.ringtcommes.artsyssumpsz.R.id.fragment_container);
        // Bottom padding equal to the peek keeps the container's content above the collapsed
        // sheet; the other three sides take the view's current position values, and
        // updateBehaviorStatus later sets them to 0.
        mMainFragmentContainer.setPadding(mMainFragmentContainer.getLeft(),mMainFragmentContainer.getTop(),mMainFragmentContainer.getRight(),mNewsDefaultHeight);

        mDesignBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Every reported state, including dragging and settling, is passed on; states
                // other than expanded and hidden fall back to the default peek.
                updateBehaviorStatus(newState, false);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    protected void closeSheetBehavior() {
        closeSheetBehavior(false);
    }

    /**
     * Peek and padding are updated before the collapse is requested, so the sheet collapses to the
     * default height; if the state actually changes, the callback then repeats the same update.
     */
    protected void closeSheetBehavior(boolean anim) {
        if (mDesignBottomSheetBehavior != null) {
            updateBehaviorStatus(BottomSheetBehavior.STATE_COLLAPSED, anim);
            mDesignBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Only sets the peek to 0 and removes the bottom padding; it never calls setState, so a
     * collapsed sheet stays collapsed but with nothing showing.
     */
    protected void hideSheetBehavior() {
        if (mDesignBottomSheetBehavior != null) {
            updateBehaviorStatus(BottomSheetBehavior.STATE_HIDDEN, false);
        }
    }

    /**
     * Expanded uses the full screen height as peek, hidden uses 0, and any other state the
     * default; e.g. with a 1920 px screen, STATE_EXPANDED sets 1920 and STATE_COLLAPSED 274.
     */
    private void updateBehaviorStatus(int newState, boolean anim) {
        if(newState == BottomSheetBehavior.STATE_EXPANDED){
            mDesignBottomSheetBehavior.setPeekHeight(mScreenHeight);
        }else if(newState == BottomSheetBehavior.STATE_HIDDEN){
            mDesignBottomSheetBehavior.setPeekHeight(0);
        }else{
            mDesignBottomSheetBehavior.setPeekHeight(mNewsDefaultHeight);
        }

        // Left, top and right padding become 0 on every update; the bottom is 0 only when hidden,
        // and keeps the default peek even when expanded.
        mMainFragmentContainer.setPadding(0, 0, 0, newState==BottomSheetBehavior.STATE_HIDDEN ? 0 : mNewsDefaultHeight);

        onStateChanged(newState == BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Empty hook for subclasses, told only expanded versus not expanded.
     */
    protected void onStateChanged(boolean expand){

    }

    protected void onClickMore(View view){
        hideSheetBehavior();
    }

    /**
     * Returns true when it restored the sheet: the view cannot scroll further down and the peek is
     * 0 or less, which is what hideSheetBehavior leaves behind.
     */
    protected boolean onScrolled(View view, int dX, int dY){
        boolean canScrollDown = view.canScrollVertically(1);    // positive direction means down
        if (!canScrollDown && mDesignBottomSheetBehavior.getPeekHeight()<=0) {
            closeSheetBehavior(true);
            return true;
        }
        return false;
    }

    /**
     * Lets another object call the activity's two handlers with the same signatures.
     */
    public interface SheetBehaviorCallback{
        public void onClickMore(View view);

        public boolean onScrolled(View view,int dX,int dY);
    }
}
