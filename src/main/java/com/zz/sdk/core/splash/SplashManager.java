/*
 * Process-wide entry point that owns the current SplashMainView and forwards show, broadcast and
 * destroy calls to it.
 */
package com.zz.sdk.core.splash;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.dsp.ZZAdEntity;

public class SplashManager {

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance; the
	 * lock is taken on DspAdManager.class.
	 */
	private volatile static SplashManager sInstance;
	private SplashMainView mSplashMainView;
	
	private SplashManager() {
	}
	
	public static SplashManager getInstance() {
        if (sInstance == null) {
            synchronized (DspAdManager.class) {
                if (sInstance == null) {
                    sInstance = new SplashManager();
                }
            }
        }
        return sInstance;
    }
	
    /**
     * Reuses the existing main view if there is one, so repeated calls show new entities in the
     * same view.
     */
    public void showSplash(ZZAdEntity zzAdEntity) {
    	if(mSplashMainView == null){
    		mSplashMainView = new SplashMainView();
    	}
    	mSplashMainView.showAdView(zzAdEntity);
    	
    }
    
    /**
     * Always builds a new main view bound to the given container, replacing any held one, before
     * showing the entity.
     */
    public void showSplash(ZZAdEntity zzAdEntity, RelativeLayout activityInertView) {
    	if(mSplashMainView != null){
    		
    		mSplashMainView = null;
    		mSplashMainView = new SplashMainView(activityInertView);
    	}else{
        	mSplashMainView = new SplashMainView(activityInertView);
    	}
    	mSplashMainView.showAdView(zzAdEntity);
    	
    }
    
    /**
     * Calls are dropped until a showSplash overload has created a main view.
     */
    public void onActionReceiver(BroadcastReceiver receiver, Intent intent) {
    	if (mSplashMainView != null) {
    		mSplashMainView.onActionReceiver(receiver, intent);
		}
    }
    
    public void onDestory() {
    	if (mSplashMainView != null) {
    		mSplashMainView.onDestory();
		}
    }
}
