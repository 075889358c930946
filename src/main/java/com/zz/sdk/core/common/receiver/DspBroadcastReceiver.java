/*
 * Passes every received broadcast, together with this receiver, to DspAdManager.onActionReceiver,
 * which decides how to handle it.
 */
package com.zz.sdk.core.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zz.sdk.core.DspAdManager;

/**
 * <功能描述> DSP广播接收器
 */
public class DspBroadcastReceiver extends BroadcastReceiver
{
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        DspAdManager.getInstance().onActionReceiver(this, intent);
    }
}
