/*
 * Shows a reward video full screen and relays player events to the registered listener. onCreate
 * parses the ad JSON from the launching intent and locks orientation to the material's shape. It
 * then builds a RelativeLayout of background image, info bar, close, logo and label views, inserts
 * the video player beneath them and loads it. AdViewListener callbacks drive the skip countdown
 * and forward state codes and progress to the RwdVdViewListener fetched by the intent's key. Each
 * forward is guarded by hasListener, so without a registered listener the video still plays but
 * nothing is reported. Follow-up work is posted as small task objects.
 */
package com.ak.torch.core.loader.view.reward;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ak.base.app.AppContext;
import com.ak.base.image.ImageLoader;
import com.ak.core.task.ListenerHub;
import com.ak.torch.base.listener.RwdVdViewListener;
import com.ak.torch.base.video.VideoPlayer;
import com.ak.torch.common.bridge.ActivityBridge;
import com.ak.torch.core.loader.view.splash.GestureListener;
import com.ak.torch.player.AdViewListener;

import org.json.JSONException;
import org.json.JSONObject;

public final class RewardVideoActivity extends ActivityBridge implements AdViewListener {
    RwdVdViewListener listener;

    private Intent intent;
    private AdLabel adLabel;
    GestureDetector gestureDetector;
    private int orientation;
    private Display display;
    private JSONObject adContent = null;
    private boolean videoCompleted = false;
    private int currentPosition;

    RelativeLayout rootLayout;
    Point sizeHint, screenSize;

    VideoPlayer videoView;
    ImageView contentImage;

    SkipButton skipButton;
    LogoView logoView;
    private InfoView infoView;
    CloseView closeView;
    boolean playCompleted = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        intent = getActivity().getIntent();
        display = getActivity().getWindowManager().getDefaultDisplay();

        try {
            String content = intent.getStringExtra("content");
            adContent = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A material wider than tall, for example w=1280 and h=720, picks landscape; equal sizes,
        // or missing ones where optInt gives 0, fall to portrait.
        boolean landscape = adContent.optInt("w") > adContent.optInt("h");
        if (landscape) {
            // From API 18 the USER_ variants let the sensor choose between both rotations of the
            // chosen axis while respecting the user's rotation lock; older versions get the fixed
            // constant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
            } else {
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
            } else {
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        }
        getActivity().setRequestedOrientation(orientation);

        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        rootLayout = new RelativeLayout(getActivity());
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(display.getWidth(), display.getHeight()));
        getActivity().setContentView(rootLayout);


        // Looked up once here; a null result silences every listener callback below for the life
        // of the activity.
        listener = ListenerRegistry.listeners.get(intent.getStringExtra("key"));

        //背景图
        contentImage = new ImageView(getActivity());
        contentImage.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams contentImageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ImageLoader.display(adContent.optString("contentimg"), contentImage);
        contentImage.setLayoutParams(contentImageParams);
        // Starts GONE because it sits above the video player, which is inserted at index 0 later
        // on.
        contentImage.setVisibility(View.GONE);
        rootLayout.addView(contentImage);


        infoView = new InfoView(getActivity(), orientation, adContent.optString("logo"), adContent.optString("title"),
                adContent.optString("desc"), adContent.optString("btntext"));
        // The view id comes from hashCode so the logo and ad label can be placed ABOVE this view
        // with RelativeLayout rules.
        infoView.setId(infoView.hashCode());
        rootLayout.addView(infoView);
        GestureListener downSwipeListener = new GestureListener(infoView);
        gestureDetector = new GestureDetector(AppContext.getContext(), downSwipeListener);
        infoView.setOnTouchListener(new InfoTouchListener(this));
        infoView.setOnClickListener(new InfoClickListener(this));

        //关闭
        closeView = new CloseView(getActivity());
        closeView.setOnClickListener(new RewardViewClickListener(this));
        rootLayout.addView(closeView);

        //跳过
        skipButton = new SkipButton(getActivity());
        skipButton.setOnClickListener(new SkipClickListener(this));
        // Starts unclickable; dispatchKeyEvent checks the same flag, so back does nothing until
        // the button is made clickable.
        skipButton.setClickable(false);

        // logo
        logoView = new LogoView(getActivity());
        // Casts the view's existing params, so LogoView must already carry
        // RelativeLayout.LayoutParams or this line throws; the same holds for AdLabel below.
        RelativeLayout.LayoutParams logoViewParams = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
        logoViewParams.addRule(RelativeLayout.ABOVE, infoView.getId());
        logoView.setId(logoView.hashCode());
        logoView.setLayoutParams(logoViewParams);
        logoView.setOnClickListener(new LogoClickListener(this));

        rootLayout.addView(logoView);

        //广告标签
        adLabel = new AdLabel(getActivity(), logoView);

        RelativeLayout.LayoutParams adLabelViewLayoutParams = (RelativeLayout.LayoutParams) adLabel.getLayoutParams();
        adLabelViewLayoutParams.addRule(RelativeLayout.ABOVE, infoView.getId());
        adLabelViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        adLabel.setLayoutParams(adLabelViewLayoutParams);
        // The label is the fixed ad text, plus a dash and the trimmed ext_text when that is
        // non-empty; an ext_text of " xyz " gives the fixed text followed by "-xyz".
        adLabel.setText("广告" + (TextUtils.isEmpty(adContent.optString("ext_text").trim()) ? "" : "-" + adContent.optString("ext_text").trim()));
        rootLayout.addView(adLabel);

        //加入队列
        ListenerHub.post(new AdShowTask(this, "ad_show"));

        String videoUrl = adContent.optString("video", "");
        display.getWidth();
        display.getHeight();
        videoView = new RewardVideoPlayer(getActivity(), videoUrl, this);
        View playerView = videoView.getView();
        // Index 0 places the player beneath every view added earlier, so the overlays stay on top
        // of the video.
        rootLayout.addView(playerView, 0);

        // Loading comes last, so player callbacks can only arrive once views they touch, such as
        // skipButton, exist.
        videoView.load();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    final boolean hasListener() {
        return listener != null;
    }

    /**
     * status is true after completion or skip and false from the close view; the report is posted
     * as a ReportStateTask.
     */
    void showEndImage(boolean status) {
        AppContext.post(new ReportStateTask(this, status));
    }

    @Override
    public final void onVideoStart(int duration, int seekPosition) {
        // Code 81 marks the start; RewardVideoAdLoader turns it into a VideoStartTask.
        AppContext.post(new PlaybackStartTask(this, seekPosition));

        if (hasListener()) {
            listener.onVideoChanged(81, 0);
        }
    }

    @Override
    public final void onVideoPause(int position) {
        if (videoView != null) {
            videoView.pause();
        }
    }

    /**
     * Sends 84 with the last known position only when neither onVideoComplete nor onVideoSkipped
     * already sent an end state, so the end is reported once. It sends 84 before onViewClose,
     * which clears the loader's current ad.
     */
    final void exitReward() {

        if (hasListener()) {
            if (!playCompleted) {
                listener.onVideoChanged(84, currentPosition);
            }
            listener.onViewClose(videoCompleted);
        }
        getActivity().finish();
    }

    @Override
    public final void onVideoPlay(int progress) {
        if (hasListener()) {
            listener.onVideoChanged(82, progress);
        }
    }

    @Override
    public final void onVideoResume(int progress) {
        if (hasListener()) {
            listener.onVideoChanged(83, progress);
        }
    }


    @Override
    public final void onVideoComplete(int progress) {
        // videoCompleted, the flag handed to onViewClose, is set only when a listener exists.
        if (hasListener()) {
            videoCompleted = true;
            playCompleted = true;
            listener.onVideoChanged(85, progress);
        }
        // 激励视频完成上报视频播放状态
        showEndImage(true);
    }

    @Override
    public final void onVideoSkipped(int progress) {
        // Only playCompleted is set, not videoCompleted, so a skipped video later closes as not
        // completed.
        playCompleted = true;
        if (hasListener()) {
            listener.onVideoChanged(84, progress);
        }
        // 激励视频跳过上报视频播放状态
        showEndImage(true);
    }

    @Override
    public final void onVideoProgress(int position, int videoDurationMillis) {
        this.currentPosition = position;
        // Whole seconds left, truncated: duration 30000 and position 8500 give 21, shown as a
        // countdown. At position 10000 or more, or with under a second left, the button switches
        // to its close text and SkipEnableTask is posted.
        int remaining = (videoDurationMillis - position) / 1000;
        if (position < 10000 && remaining != 0) {
            skipButton.setText(remaining + "秒");

            AppContext.post(new CountdownTask(this));
        } else {
            skipButton.setText("关闭");
            AppContext.post(new SkipEnableTask(this));
        }

        if (hasListener()) {
            listener.updateVideoProgress(position);
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // The back key-up is always consumed; it leaves through exitReward, which reports to the
        // listener, only once the skip button is clickable. Back key-down and all other keys
        // return false.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (skipButton != null && skipButton.isClickable()) {
                    exitReward();
                }
                return true;
            }
        }
        return false;
    }
}
