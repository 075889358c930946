/*
 * Plain mutable holder grouping an ad entity, its container view, a string and two display flags.
 */
package com.lorsatix;

import android.view.View;

import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;

public class AdShow {
    public View adContainer;
    public ZZAdEntity ad;
    public boolean isShowed;
    public String imgloc;
    public boolean isShowFeedBack;
}
