/*
 * Runs the splash request through the dispatcher and turns its success or failure into one posted
 * callback. Before acting, each callback stops the owner's timeout timer. It then uses the owner's
 * acquireRequest flag so that a result racing the timeout is delivered at most once. Cost is
 * reported before the user-facing runnable is posted.
 */
package com.ak.torch.core.loader.splash;

import com.ak.base.app.AppContext;
import com.ak.torch.base.model.AdRequest;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.dispatch.AdDispatcher;
import com.ak.torch.core.load.InterstitialLoader;
import com.ak.torch.core.request.AdLoadCallback.AdResponse;
import com.ak.torch.core.request.TimeoutLoadRequest;

/**
 * 开屏加载任务
 */
final class SplashLoadTask extends InterstitialLoader<TorchNativeSplashAd> {
    final NativeSplashLoader owner;

    /**
     * 构造一个新的开屏加载任务
     *
     * @param loader 开屏广告加载器
     * @param request 广告请求对象
     */
    SplashLoadTask(NativeSplashLoader loader, AdRequest request) {
        super(request);
        this.owner = loader;
    }
    /**
     * 执行具体的广告请求
     */
    @Override
    protected final void doLoad(AdRequest request) {
        // The handle is stored on the owner so SplashTimeoutTask can forward a timeout to it
        // instead of failing the request itself.
        this.owner.loadHandle = (TimeoutLoadRequest) AdDispatcher.getInstance().invoke(102010, request, owner.loadType, this);
    }

    /**
     * 请求成功时的回调
     *
     * @param response 加载后返回的广告对象的封装
     */
    @Override
    public final void onLoaded(AdResponse<TorchNativeSplashAd> response) {
        // Cancelling and nulling the timer keeps a later timeout from firing once a real result
        // has arrived.
        if (owner.timer != null){
            owner.timer.cancel();
            owner.timer.purge();
            owner.timer = null;
        }
        // 尝试获取锁定的访问权限，因为超时任务也会执行回调，需要避免对用户的回调执行多次
        if (this.owner.acquireRequest(super.getRequest().getRequestId()) && this.isPending()) {
            this.markDone();
            super.onLoaded(response);

            // Success cost is reported with the adapter's tracking bean before the loaded callback
            // is posted.
            owner.reportCost(true, response.data.getINativeAdapter().getTkBean());

            // 投递成功回调
            AppContext.post(new SplashLoadedRunnable(this, response));
        }
    }

    /**
     * 请求失败时的回调
     *
     * @param errorCode 错误代码
     * @param errorMessage 错误消息
     */
    @Override
    public final void onFailed(int errorCode, String errorMessage) {
        if (owner.timer != null){
            owner.timer.cancel();
            owner.timer.purge();
            owner.timer = null;
        }
        // The superclass records the failure before the pending check. The posted message comes
        // from getErrorMessage, not from the errorMessage argument.
        super.onFailed(errorCode, errorMessage);
        if (isPending()) {
            // The task is marked done before ownership is tried. If the timeout already claimed
            // the flag, the task ends without a second failure callback.
            markDone();
            String adRequestId = getRequest().getRequestId();
            String errorMsg = getErrorMessage();
            // 尝试获取锁定的访问权限
            if (this.owner.acquireRequest(adRequestId)) {
                owner.reportCost(false, null);
                AppContext.post(new SplashFailedRunnable(owner, errorCode, errorMsg));
            }
        }
    }
}
