/*
 * Loads one native splash ad through the ad SDK and shows it in the host's container, either as a
 * video player or as an inflated image layout with a skip button and a countdown, reporting
 * progress through SDKAdManager.AdCallback. showAd starts the load; on success the choice between
 * video and image is posted to the main-looper handler, and a video player that cannot be created
 * falls back to the image path. The image path waits for Picasso to load the picture before it
 * starts the countdown, reports the impression and wires click handling. Load failures, an empty
 * image URL, image errors, the skip button, video stop or completion and the image countdown's end
 * all lead to onDestroy, which releases the SDK objects and drops every reference.
 */
package com.android.sdk.ad.torch;

import android.app.Activity;
import android.graphics.Point;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.loader.splash.TorchNativeSplashAdLoader;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.shell.player.TorchPlayer;
import com.ak.torch.shell.player.TorchVideoAdPlayer;
import com.android.sdk.ad.R;
import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.DeviceUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Description : 360广告 - 开屏
 */
public class TorchSplash {

    /**
     * Bound to the main looper so the posted display step runs on the UI thread; onDestroy sets it
     * to null, which is why the load callback checks it before posting.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Activity mActivity;
    private String mAppId;
    private String mAdId;
    /**
     * Smaller of the two screen dimensions, so it holds the portrait width whichever way the
     * device is turned; e.g. 1920 and 1080 give 1080.
     */
    private int mScreenWidth;
    private ViewGroup mAdContainerView;
    private SDKAdManager.AdCallback mAdCallback;

    private TorchNativeSplashAdLoader mSplashAdLoader;
    private TorchNativeSplashAd mTorchNativeSplashAd;
    private TorchAdSpace mAdSpace;
    private TorchVideoAdPlayer mVideoAdPlayer;
    private CountDownTimer mCountDownTimer;
    /**
     * Countdown label inside the inflated image layout; never assigned on the video path, so both
     * countdown writes check it for null.
     */
    private TextView mCountDownTimeView;

    /**
     * Set once the video player reports that playback started; the countdown's onFinish skips its
     * own jump when this is true.
     */
    private boolean isVideoPlayed = false;
    /**
     * Touch coordinates from the last ACTION_DOWN and ACTION_UP on the image splash, passed to the
     * SDK with each click; null until such a touch arrives.
     */
    private Point mDownPoint, mUpPoint;

    public TorchSplash(Activity activity, String appId, String adId,
                       ViewGroup adContainerView, SDKAdManager.AdCallback adCallback) {
        this.mActivity = activity;
        this.mAppId = appId;
        this.mAdId = adId;
        this.mAdContainerView = adContainerView;
        this.mAdCallback = adCallback;

        int[] AppInfo = DeviceUtils.getScreenSize(mActivity.getApplicationContext());
        mScreenWidth = Math.min(AppInfo[0], AppInfo[1]);

        // The ad space is built from the ad id alone; the app id is used only in log output.
        this.mAdSpace = new TorchAdSpace(adId);
    }

    /**
     * 展示广告
     */
    public void showAd() {
        LogUtils.info("<开屏>调用展示360广告接口:{}, {}", mAppId, mAdId);
        // 初始化拉取广告对象
        mSplashAdLoader = TorchAd.getNativeSplashAd(mActivity, mAdSpace,
                new TorchAdLoaderListener<TorchNativeSplashAd>() {
                    @Override
                    public void onAdLoadSuccess(TorchNativeSplashAd ad) {
                        mTorchNativeSplashAd = ad;
                        LogUtils.info("<开屏>加载360广告成功:{}", (mTorchNativeSplashAd != null
                                ? mTorchNativeSplashAd.getContent() : "NULL"));
                        // A success callback with a null ad is treated as a load failure with code
                        // -1.
                        if (mTorchNativeSplashAd == null) {
                            if (mAdCallback != null) mAdCallback.onLoadFail(-1, "no ads");
                            onDestroy();
                            return;
                        }

                        // Clears whatever the container held before the ad view is added.
                        if (mAdContainerView != null) mAdContainerView.removeAllViews();

                        if (mHandler != null) {
                            // Choosing and building the splash view is posted to the main-looper
                            // handler so view creation happens on the UI thread.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 有无视频 而展现图片或视频开屏页
                                    boolean isVideoAd = (mTorchNativeSplashAd != null && mTorchNativeSplashAd.hasVideo());
                                    if (isVideoAd) {
                                        showVideoSplash();
                                    } else {
                                        showImageSplash();
                                    }
                                }
                            });
                        }
                    }

                    /**
                     * 广告请求失败时调用
                     * @param code 错误码
                     * @param message 错误信息
                     */
                    @Override
                    public void onAdLoadFailed(int code, String message) {
                        LogUtils.error("<开屏>加载360广告失败:{}, {}", code, message);
                        // The SDK's code and message are passed to the host unchanged before
                        // teardown.
                        if (mAdCallback != null) mAdCallback.onLoadFail(code, message);
                        onDestroy();
                    }
                });

        // 设置SDK拉取广告超时时间
        mSplashAdLoader.setMaxWaitTime(3000);
        // The 3000 ms wait limit is set on the loader before this call starts the request.
        mSplashAdLoader.loadAds();
    }

    /**
     * 展示视频开屏
     */
    private void showVideoSplash() {
        // 加载视频广告并获取到视频播放器实例
        mVideoAdPlayer = mTorchNativeSplashAd != null
                ? TorchPlayer.getVideoAdPlayer(mActivity, mTorchNativeSplashAd.getKey()) : null;
        LogUtils.info("<开屏>显示360视频广告:{}, {}", mTorchNativeSplashAd != null
                ? mTorchNativeSplashAd.getKey() : "NULL", mVideoAdPlayer);
        // A null player, from a missing ad or the SDK returning none, sends control to the image
        // path instead.
        if (mVideoAdPlayer != null) {
            // The player's view fills the container; the video path shows no skip button or
            // countdown.
            mAdContainerView.addView(mVideoAdPlayer.getUI(), ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            // 广告各个阶段的播放回调
            mVideoAdPlayer.setCallback(new TorchVideoAdPlayer.Callback() {
                @Override
                public void onBufferReady(int duration) {
                    LogUtils.info("<开屏>缓冲360视频广告完成, 视频总时长:{}", duration);
                    // Show success is reported once buffering finishes, before playback starts.
                    if (mAdCallback != null) mAdCallback.onShowSucc(null);
                }

                @Override
                public void onVideoPlayed() {
                    LogUtils.info("<开屏>360视频广告开始播放.");
                    isVideoPlayed = true;
                }

                @Override
                public void onVideoPaused(int progress) {
                    LogUtils.info("<开屏>360视频广告暂停播放, 当前进度:{}", progress);
                }

                @Override
                public void onVideoContinue(int progress) {
                    LogUtils.info("<开屏>360视频广告继续播放, 当前进度:{}", progress);
                }

                @Override
                public void onVideoStopped(int progress) {
                    LogUtils.info("<开屏>360视频广告终止播放, 当前进度:{}", progress);
                    // Stopping and completion both close the splash through doJump.
                    doJump();
                }

                @Override
                public void onVideoCompleted() {
                    LogUtils.info("<开屏>360视频广告播放完成.");
                    doJump();
                }
            });
        } else {
            // 视频初始化失败采用图片展示
            showImageSplash();
        }
    }

    /**
     * 展现图片开屏页
     */
    private void showImageSplash() {
        final JSONObject content = (mTorchNativeSplashAd != null ? mTorchNativeSplashAd.getContent() : null);
        // A missing key gives an empty string and a missing content object gives null, so the
        // emptiness check below rejects both alike.
        final String contentimg = (content != null ? content.optString("contentimg", "") : null);
        LogUtils.info("<开屏>显示360广告图片:{}", contentimg);
        if (TextUtils.isEmpty(contentimg)) {
            if (mAdCallback != null) mAdCallback.onLoadFail(-1, "image url empty");
            onDestroy();
            return;
        }

        final boolean isLocalPic = (contentimg.startsWith("file://") || contentimg.startsWith("http://")
                || contentimg.startsWith("https://"));

        // The image's own size comes from the keys h and w, defaulting to 0 when absent.
        final int imgHeight = content.optInt("h", 0);
        final int imgWidth = content.optInt("w", 0);

        LayoutInflater inflater = ((LayoutInflater) mActivity.getApplicationContext().getSystemService(
                Activity.LAYOUT_INFLATER_SERVICE));
        final View splashMainView = inflater.inflate(R.layout.sdk_splash_layout, null, false);
        mAdContainerView.addView(splashMainView);

        mCountDownTimeView = splashMainView.findViewById(R.id.count_down_time_textview);
        final View skipBtn = splashMainView.findViewById(R.id.skip_btn);
        // Skipping reports the close to both the SDK ad and the host, then tears everything down.
        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.info("<开屏>点击360广告跳过按钮.");
                if (mTorchNativeSplashAd != null) mTorchNativeSplashAd.onAdClosed();
                if (mAdCallback != null) mAdCallback.onClose();
                onDestroy();
            }
        });

        ImageView adImageView = splashMainView.findViewById(R.id.ad_img);
        int imageHeight = (int) ((mScreenWidth / (float) imgWidth) * imgHeight);
        LogUtils.info("<开屏>加载360广告图片:{}, {}", mScreenWidth, imageHeight);
        // Everything that marks the ad as shown waits for Picasso's onSuccess, so a failed image
        // load never reports an impression or starts the countdown.
        Picasso.with(this.mActivity.getApplicationContext()).load(Uri.parse(contentimg))
                .into(adImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        LogUtils.info("<开屏>加载360广告图片成功:{}", contentimg);
                        // Five-second countdown; its end closes the splash unless a video has
                        // played.
                        startCountDownTimer(5000);
                        if (mTorchNativeSplashAd != null) {
                            // Reporting the impression and binding clicks both need the SDK ad, so
                            // they are skipped if onDestroy released it while the image loaded.
                            mTorchNativeSplashAd.onAdShowed(splashMainView);
                            bindSplashImageClickEvent(splashMainView);
                        }
                        if (mAdCallback != null) mAdCallback.onShowSucc(null);
                    }

                    @Override
                    public void onError() {
                        LogUtils.info("<开屏>加载360广告图片失败:{}", contentimg);
                        if (mAdCallback != null) mAdCallback.onLoadFail(-1, "load image error");
                        onDestroy();
                    }
                });
    }

    /**
     * 跳过开屏
     */
    private void doJump() {
        LogUtils.info("<开屏>跳过开屏广告:{}", mTorchNativeSplashAd);
        // Shared exit for video end and countdown end: the host hears of the close first, then
        // every resource is released.
        if (mAdCallback != null) {
            mAdCallback.onClose();
        }
        onDestroy();
    }

    /**
     * 绑定跳转动作
     * @param splashView the splash view
     */
    private void bindSplashImageClickEvent(final View splashView) {
        // 记录广告跳转的坐标
        splashView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only down and up are recorded; moves and cancels leave the stored points as they
                // were.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mDownPoint = new Point((int) event.getX(), (int) event.getY());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mUpPoint = new Point((int) event.getX(), (int) event.getY());
                }
                // Returning false leaves the event unconsumed, so the view still produces the
                // click handled by the listener below.
                return false;
            }
        });

        splashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.info("<开屏>360广告点击:{}, {}, {}, {}", (mDownPoint != null ? mDownPoint.x :"NULL"),
                        (mDownPoint != null ? mDownPoint.y :"NULL"), (mUpPoint != null ? mUpPoint.x :"NULL"),
                        (mUpPoint != null ? mUpPoint.y :"NULL"));

                // 通知SDK处理点击跳转
                if (mTorchNativeSplashAd != null) {
                    // The SDK gets the activity, the view and both touch points to handle the
                    // click-through; either point may be null if no touch was recorded.
                    mTorchNativeSplashAd.onAdClick(mActivity, splashView, mDownPoint, mUpPoint);
                }

                // The host is told of the click whether or not the SDK ad was still present.
                if (mAdCallback != null) mAdCallback.onClick(v);
            }
        });
    }

    /**
     * 开启倒计时器
     * @param timeInMillis 倒计时时间 (毫秒)
     */
    private void startCountDownTimer(long timeInMillis) {
        if (mCountDownTimeView != null) {
            // Shows whole seconds at once, e.g. 5000 ms gives 5, before the first tick replaces
            // it.
            long seconds = timeInMillis / 1000;
            mCountDownTimeView.setText(String.valueOf(seconds < 0 ? 0 : seconds));
        }

        // The extra 150 ms keeps each tick's remaining time just above a whole second: for 5000 ms
        // the timer runs 5150 ms and ticks near 5150, 4150, 3150, 2150 and 1150 ms.
        mCountDownTimer = new CountDownTimer(timeInMillis + 150, TimeUnit.SECONDS.toMillis(1)) {

            @Override
            public void onTick(long millisUntilFinished) {
                LogUtils.info("<开屏>360广告倒计时:{}, {}", (millisUntilFinished - 1000), millisUntilFinished);
                if (mCountDownTimeView != null) {
                    // One second is subtracted before rounding, so 5150 shows 4 and 1150 shows 0;
                    // the label counts 4 down to 0 while the last stretch runs out before
                    // onFinish.
                    int secondsLeft = Math.round((millisUntilFinished - 1000) / 1000.f);
                    mCountDownTimeView.setText(String.valueOf(secondsLeft < 0 ? 0 : secondsLeft));
                }
            }

            @Override
            public void onFinish() {
                LogUtils.info("<开屏>360广告倒计时结束:{}", isVideoPlayed);
                // 视频开屏 播放完成后回调回来自行跳转
                if (!isVideoPlayed) {
                    // Only the image path starts this timer, and there the flag stays false, so
                    // the countdown's end closes the splash.
                    doJump();
                }
            }
        };
        mCountDownTimer.start();
    }

    /**
     * 销毁资源
     */
    public void onDestroy() {
        LogUtils.error("<开屏>360广告被销毁了");

        // Each resource is checked for null before release, so a second call, from a host after an
        // internal teardown for instance, only logs.
        if (mAdSpace != null) mAdSpace = null;

        if (mSplashAdLoader != null) {
            mSplashAdLoader.destroy();
            mSplashAdLoader = null;
        }

        if (mHandler != null) mHandler = null;

        if (mTorchNativeSplashAd != null) {
            // The SDK ad is told it closed before its reference is dropped.
            mTorchNativeSplashAd.onAdClosed();
            mTorchNativeSplashAd = null;
        }

        if (mVideoAdPlayer != null) {
            mVideoAdPlayer.destroy();
            mVideoAdPlayer = null;
        }

        if (mUpPoint != null) mUpPoint = null;
        if (mDownPoint != null) mDownPoint = null;

        if (mCountDownTimer != null) {
            // Cancelling stops pending ticks and the onFinish that would otherwise call doJump
            // after teardown.
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        // Dropping the activity, container and callback releases the host's objects held by this
        // instance.
        mActivity = null;
        mAppId = null;
        mAdContainerView = null;
        mAdCallback = null;
    }
}
