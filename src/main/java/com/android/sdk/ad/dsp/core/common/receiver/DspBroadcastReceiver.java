/*
 * Forwards every broadcast it receives, together with itself, to DspAdManager.onActionReceiver,
 * leaving all handling there.
 */
package com.android.sdk.ad.dsp.core.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.sdk.ad.dsp.core.DspAdManager;

public class DspBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DspAdManager.getInstance().onActionReceiver(this, intent);
	}
}
