/*
 * Shows a detail page for the app promoted by a cached ad, and lets the user download, continue,
 * install or open it. onCreate reads the package name, cache key and cache type from the intent,
 * builds the whole view tree in code, fills the header from the cached ad's JSON, and starts an
 * HTTP request for the app's details. A usable reply reaches onResponse, which posts
 * ShowDetailTask so that updateDetail fills the screenshots, download count and brief on the UI
 * thread. The download button's text follows the app state: getAppState sets it at start, and a
 * DownloadStateListener updates it later. That listener is registered with both the download
 * notifier and the package-broadcast registry, and onDestroy unregisters it from both. Opening the
 * page, leaving it and tapping download each send a report for the ad while it is still cached.
 */
package com.ak.torch.plak.reward.download;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ak.async.TaskExecutor;
import com.ak.base.app.AppContext;
import com.ak.base.event.bus.Event;
import com.ak.base.event.bus.EventData;
import com.ak.base.event.bus.EventListener;
import com.ak.base.receiver.ThrottledReceiverRegistry;
import com.ak.base.image.ImageLoader;
import com.ak.base.store.FileIo;
import com.ak.base.net.HttpRequest;
import com.ak.base.net.HttpResponse;
import com.ak.base.net.HttpTask;
import com.ak.base.net.RequestCallback;
import com.velraria.base.utils.DeviceInfo;
import com.velraria.base.utils.DisplayUtils;
import com.ak.download.AdPlacementResolver;
import com.ak.download.DownloadNotifier;
import com.ak.download.DownloadStatus;
import com.ak.torch.base.model.AdData2;
import com.ak.torch.common.bridge.ActivityBridge;
import com.ak.torch.core.cache.AdCacheManager;
import com.ak.torch.core.dispatch.AdDispatcher;
import com.ak.torch.core.report.ReportBuilder;
import com.ak.torch.core.launcher.AdStatsRecorder;
import com.ak.torch.plak.track.AdActionTracker;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public final class RewardDownloadActivity extends ActivityBridge implements RequestCallback {

    private TextView hiddenView;
    /**
     * Cache key of the ad. Each step calls AdCacheManager.getAd with it again instead of holding
     * the ad, so every step sees what the cache holds at that moment and must handle null.
     */
    String key;
    private ImageView iconView;
    private TextView nameView;
    private TextView sizeView;
    TextView downloadCountView;
    LinearLayout screenshotLayout;
    TextView briefView;
    Button downloadButton;
    private String packageName;
    /**
     * Cache type from the intent, defaulting to 0; it is only forwarded with the click report in
     * performInstall.
     */
    int cacheType;
    /**
     * Touch points for the click report. downPoint is null-checked before its coordinates are
     * read, while both points are passed to setTouchInfo as they are.
     */
    Point downPoint;
    Point upPoint;
    /**
     * Kept so that onDestroy can detach this activity as the request's callback.
     */
    private HttpTask detailRequest;

    /**
     * The same instance must be passed to unregister in onDestroy, because it is the one
     * registered with both registries.
     */
    private DownloadStateListener stateListener;
    private LinearLayout rootLayout;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getActivity().getIntent();
        // All three extras are required; if any is missing, the activity finishes before any view,
        // request or listener is created.
        if (intent.hasExtra("packageName") && intent.hasExtra("key") && intent.hasExtra("cacheType")) {
            packageName = intent.getStringExtra("packageName");
            key = intent.getStringExtra("key");
            cacheType = intent.getIntExtra("cacheType", 0);
        } else {
            getActivity().finish();
            return;
        }
        // Root column, top to bottom: close icon, header row with the app icon and three text
        // lines, top divider, scrolling screenshots and brief, bottom divider, and a bar with the
        // back and download buttons.
        rootLayout = new LinearLayout(AppContext.getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        ImageView view = new ImageView(AppContext.getContext());
        // Bitmap bytes for the close icon are embedded as Base64 and decoded here, then turned
        // into a bitmap on the next line.
        byte[] closeIcon = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAAABHNCSVQICAgIfAhkiAAABzJJREFU\naIHVml9oVOkZxn/v900mM86Ok7Hx30p1210hNavduelNlQYxK9QWii2Ca8RYVlIaSinFXp97S2hz\nUUjZVtgLl85AaTFGs2lxKF12Lyy125qi1V1jFHZr1j8Zx0zmzPneXpyJzsbpNurMxD4wMBw+znce\n3ud93+d7zxGahJGRkRXRaHRNEASvG2NWAG/Mzc1dGxwcvNeM/UwzbprNZuPRaPTFIAi+IyKvqOpW\nVf1WLBbrGhkZWdGMPRtNRDzPixQKhY3OuR4R+SHQA3wVGAR2tbW1vZDNZqOANHLjhhIZHh6Obtq0\nqRPYX/11AjEgCqwC9jrnDpVKpXVjY2PRRu4dadSNstlsvFgsvhQEwW5gN/CyiMRqllgRWQusK5fL\ncvny5UZtDTSGiHieZwuFwkZgQU6fA+I1awLAd85NG2OuxGKx2evXr/sN2PvhQzztDYaGhuLpdDrl\nnPse8CqQAdoAW7PsjohcBY6LyNvlcvnKwMDAs0Mkm83GC4VCt6r2AN8mlNNzi5Z9AvxNRE47586s\nXLnyn/v27QueZt96eGJpeZ4XKZVKq4HtxpgfqGonUFtaHRCIyFXn3NlkMvlr4G4zSMATRmRoaCie\nTCbXGWMOAV8HtlJfTleAN0XkdLlcvtpoOdXisSNy/PjxWKVS2WyM2amqO0Wki7DE1uIWMKmqp4wx\nf0okEh8cPny4KZFYwGMR8TwvYq1d45zbCfxYRFZRX06XnHPj1tqfJRIJv1lyqsWSG+LQ0FB8w4YN\nn/d9/7vAa4TNrn3RslkReR/4lbX2N1NTU+VWkIAl5kg1JxbktFdEXgGSi5bdAiaBU86536dSqUut\nIgFLkJbneZFqYi9ZTtPT0+UjR464Zj10PXwmkWw2Gy+VSqt93z9UTexVhL6pFneAaRE5Ya3NT01N\nlT3PaykJ+O/SkqGhoVgqleoGthPmRBeflpMjJHEemFgOOdWibrJ7nmfT6XRKVXtE5EeEfWJxTgTA\nNDCRTCZ/fuPGjYvLRQLqSKtqOzY65/YDu6sdu23RslsicklETlQqlT9MTk7OL4ecalFLRIaHh6PF\nYvElwsPQq8DLPJrYBWCymtj5VCp1qdWJXQ8PpOV5nk0mk+nqeeInQKaOAQyAq8Apa+1Pp6amLiyn\nnGoh8FBOwH5V3S0iXyasTrXeSYF5EXkP+IuqXiSM0DMBqU47XnTO9RAS2VonEhASKRM2vY9EpNLK\nB/1fiFRHNrurJ7vORcfTWgihJckAqGqrnnFJiARB8HrVcqR5tDr938BUh2ftNGnG1SoY4A3gLHAb\naNrBp9mIzM3NXYvFYm8TVqC9wBYgUWetAr6IXFTVm8AzlewC4ZxWRL5grT2kqr3Al4A2EamVmwLz\nwLsicp6wnzjnno0K/MA0Dg8Pt8fj8eetta+p6vcJJ4O1FUyBiqpeEJGcMeYX1lp/ZmbmmWBS635r\nHe8u6svsgeMVkdEgCM4sp+OtRW3nZnx8vLJnz547qvpvY0yHqnaISIeqGhERQuJxYCWw2hhzq1wu\n385kMnfz+fyyNha7+MLo6Kjf29s7G4lELlprLbBFRNr5tMGMAWtE5Hkg6Ojo+Gsmk3HLSeYRIgBj\nY2Pu3Llz89bakoh8oqprRCTJw9OhqKolJBRX1ZXpdPrWgQMH7uZyuWUhU7cJiogODAzc933/fBAE\nJ0RkgtBjlQgdMNWKthr4iogcUtWvFYvFL3qetyyNtW5EFnDy5MnKO++8c99aO22MccA2wqjUWpko\n4fQ97ZyzXV1d5zZv3qytltmSxkEjIyMrIpHIFhHZ7Zz7hohs5dGmeRP4O/A7Y8yZRCLxQSur2WdG\nZAGjo6N+T0/P7ba2tg+NMc8BHYRREB7KMwGkRWQjMOP7/mwmk7nTqsgsiQjA+Ph40Nvbez8ajV6v\nXqonszbCRtpymT32NH7hnchSZaaqZ5v1TqQWS47IAnK5XKWvr+92qVS6RngQ6wTSqirVpgkhsRSw\nwVp7s1wuf5zJZO7n8/mm2ZnHJgKQy+WCXbt2FaPR6IeELrhbROpVs07n3FpVjaxdu/bCtm3bys2S\n2RMRATh9+rTbsWPHXDQanTfGzIpImjAKC03TEDroOBCrVCrRVCp1t6+v704zmuYTEwGYmJjwDx48\nOFMulydVdQ1h1Vq1WGYiskpEXjDGzPi+P5PJZO41WmZPRQSgu7vbzc7OltLp9MciMgdsq8rsgTdT\n1TbCkp1S1Vg6nf5HJpNpqMyemkg+n9d8Ph9s37690N7eXhCRe4tlJiKmSs4CxUgk8u769evv53K5\nhlWyhvmio0ePFiORyAXgl865P6rqvwjnYIGquur/WaAwPz9vi8ViQz1ZQ2/W398/Pz09PWOtfcsY\n8xYwQzidLBO+0fot8GahUPiov79/vpF7N/QLnQUcO3Ys0dHR0WWM+Sbhl0FR4M9BEJzyff/9wcHB\nIuHRuWFoChFo/Ydn/wHAoA0rbS9V5QAAAABJRU5ErkJggg==\n", Base64.DEFAULT);

        view.setImageBitmap(BitmapFactory.decodeByteArray(closeIcon, 0, closeIcon.length));
        view.setScaleType(ImageView.ScaleType.CENTER);
        // Sizes are given in dp and converted to pixels by multiplying by the display density; for
        // example, 44dp at density 3.0 gives a 132 px square.
        LayoutParams layoutParams = new LayoutParams((int) (DisplayUtils.getDisplayDensity() * 44.0D),
                (int) (DisplayUtils.getDisplayDensity() * 44.0D));
        view.setOnClickListener(new CloseClickListener(this));
        rootLayout.addView(view, layoutParams);
        LinearLayout layout = new LinearLayout(AppContext.getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout textLayout = new LinearLayout(AppContext.getContext());
        textLayout.setOrientation(LinearLayout.VERTICAL);
        this.iconView = new ImageView(AppContext.getContext());
        this.nameView = new TextView(AppContext.getContext());
        this.nameView.setMaxLines(1);
        this.nameView.setEllipsize(TextUtils.TruncateAt.END);
        this.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
        this.nameView.setTextColor(-14342875);
        this.sizeView = new TextView(AppContext.getContext());
        this.sizeView.setMaxLines(1);
        this.sizeView.setEllipsize(TextUtils.TruncateAt.END);
        this.sizeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        this.sizeView.setTextColor(-11908534);
        this.downloadCountView = new TextView(AppContext.getContext());
        this.downloadCountView.setMaxLines(1);
        this.downloadCountView.setEllipsize(TextUtils.TruncateAt.END);
        this.downloadCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        this.downloadCountView.setTextColor(-11908534);
        textLayout.addView(this.nameView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textLayout.addView(this.sizeView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textLayout.addView(this.downloadCountView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        View topDivider = new View(AppContext.getContext());
        // From Jelly Bean on, the top divider is a 2dp gradient fading downward; on older versions
        // it is a flat 1dp line. The params chosen here are reused for the bottom divider when it
        // is added, so layoutParams must not be reassigned in between.
        if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
            GradientDrawable topGradient = new GradientDrawable();
            topGradient.setColors(new int[]{-1715157820, 1048575});
            topGradient.setOrientation(Orientation.TOP_BOTTOM);
            topDivider.setBackgroundDrawable(topGradient);
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (DisplayUtils.getDisplayDensity() * 2.0D));
        } else {
            topDivider.setBackgroundColor(-1715157820);
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) DisplayUtils.getDisplayDensity());
        }

        View bottomDivider = new View(AppContext.getContext());
        // The bottom divider mirrors the top one but fades upward; it has no params of its own and
        // takes the divider params set above.
        if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
            GradientDrawable bottomGradient = new GradientDrawable();
            bottomGradient.setColors(new int[]{-1715157820, 1048575});
            bottomGradient.setOrientation(Orientation.BOTTOM_TOP);
            bottomDivider.setBackgroundDrawable(bottomGradient);
        } else {
            bottomDivider.setBackgroundColor(-1715157820);
        }

        LayoutParams iconParams = new LayoutParams((int) (DisplayUtils.getDisplayDensity() * 72.0D), (int) (DisplayUtils.getDisplayDensity() * 72.0D));
        layout.addView(this.iconView, iconParams);
        LayoutParams childParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        childParams.gravity = Gravity.CENTER_VERTICAL;
        childParams.leftMargin = (int) (DisplayUtils.getDisplayDensity() * 10.0D);
        layout.addView(textLayout, childParams);
        // The header row is fixed at 72dp, matching the icon, with margins on the left, top and
        // bottom.
        childParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (DisplayUtils.getDisplayDensity() * 72.0D));
        childParams.leftMargin = (int) (DisplayUtils.getDisplayDensity() * 14.0D);
        childParams.bottomMargin = (int) (DisplayUtils.getDisplayDensity() * 18.0D);
        childParams.topMargin = (int) (DisplayUtils.getDisplayDensity() * 9.0D);
        this.rootLayout.addView(layout, childParams);
        this.rootLayout.addView(topDivider, layoutParams);
        ScrollView scrollView = new ScrollView(AppContext.getContext());
        LinearLayout contentLayout = new LinearLayout(AppContext.getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        HorizontalScrollView screenshotScroller = new HorizontalScrollView(AppContext.getContext());
        screenshotScroller.setHorizontalScrollBarEnabled(false);
        this.screenshotLayout = new LinearLayout(AppContext.getContext());
        // The screenshot strip is 190dp tall and as wide as its content, scrolling sideways;
        // updateDetail fills it later.
        screenshotScroller.addView(this.screenshotLayout, LayoutParams.WRAP_CONTENT, (int) (DisplayUtils.getDisplayDensity() * 190.0D));
        childParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        childParams.topMargin = (int) (DisplayUtils.getDisplayDensity() * 15.0D);
        contentLayout.addView(screenshotScroller, childParams);
        this.briefView = new TextView(AppContext.getContext());
        this.briefView.setTextColor(-14013910);
        this.briefView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        LayoutParams briefParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        briefParams.topMargin = (int) (DisplayUtils.getDisplayDensity() * 15.0D);
        briefParams.rightMargin = (int) (DisplayUtils.getDisplayDensity() * 14.0D);
        briefParams.leftMargin = (int) (DisplayUtils.getDisplayDensity() * 14.0D);
        contentLayout.addView(this.briefView, briefParams);
        scrollView.addView(contentLayout);
        // Zero height with weight 1 makes the scroll area take all the height left between the
        // fixed header and the 50dp bottom bar.
        childParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        childParams.weight = 1.0F;
        this.rootLayout.addView(scrollView, childParams);
        FrameLayout bottomBar = new FrameLayout(AppContext.getContext());
        Button backButton = new Button(AppContext.getContext());
        backButton.setText("返回");
        backButton.setGravity(Gravity.CENTER);
        backButton.setTextColor(-6447715);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        backButton.setBackgroundDrawable(null);
        backButton.setGravity(Gravity.CENTER);
        backButton.setOnClickListener(new BackClickListener(this));
        // The back button takes the leftmost 60dp of the bottom bar at full bar height.
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams((int) (DisplayUtils.getDisplayDensity() * 60.0D), FrameLayout.LayoutParams.MATCH_PARENT);
        bottomBar.addView(backButton, frameLayoutParams);
        this.downloadButton = new Button(AppContext.getContext());
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(-12999692);
        gradientDrawable.setCornerRadius((int) (DisplayUtils.getDisplayDensity() * 19.0D));
        this.downloadButton.setBackgroundDrawable(gradientDrawable);
        this.downloadButton.setText("下载安装");
        this.downloadButton.setTextColor(Color.WHITE);
        this.downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
        // The touch listener also receives this activity; the click listener calls performInstall.
        this.downloadButton.setOnTouchListener(new DownloadTouchListener(this));
        this.downloadButton.setOnClickListener(new InstallClickListener(this));
        // The button is as wide as the screen minus 120dp and is centred, leaving 60dp on each
        // side, so it clears the 60dp back button. For example, 1080 px wide at density 3.0 gives
        // 1080 - 360 = 720 px.
        int buttonWidth = DisplayUtils.getDisplayWidth() - (int) (DisplayUtils.getDisplayDensity() * 120.0D);
        FrameLayout.LayoutParams downloadLayoutParams = new FrameLayout.LayoutParams(buttonWidth, (int) (DisplayUtils.getDisplayDensity() * 38.0D));
        downloadLayoutParams.gravity = Gravity.CENTER;
        this.downloadButton.setLayoutParams(downloadLayoutParams);
        bottomBar.addView(this.downloadButton);
        // Height of the bottom bar. The bottom divider is added first with the divider params,
        // then the bar with these params.
        childParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (DisplayUtils.getDisplayDensity() * 50.0D));
        this.rootLayout.addView(bottomDivider, layoutParams);
        this.rootLayout.addView(bottomBar, childParams);
        this.getActivity().setContentView(this.rootLayout);
        this.hiddenView = new TextView(AppContext.getContext());
        // Size, icon and title come from the cached ad's action and ad_info objects. A
        // JSONException stops at the first missing field but keeps the values already set. The
        // detail request starts only when the ad is cached; otherwise the count, screenshots and
        // brief stay empty.
        AdData2 adData = AdCacheManager.getAd(key);
        if (adData != null) {
            try {
                JSONObject action = adData.getJson().getJSONObject("action");
                JSONObject adInfo = adData.getJson().getJSONObject("ad_info");
                this.sizeView.setText(FileIo.formatSize(action.getInt("app_size")));
                ImageLoader.display(adInfo.getString("logo"), iconView);
                this.nameView.setText(adInfo.getString("title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String androidId = DeviceInfo.getAndroidId();
            String serialNo = DeviceInfo.getSerial();
            String imei = DeviceInfo.getDeviceId();
            // The detail query carries the package name, a source tag, a channel value, and the
            // Android ID, serial and device ID read from DeviceInfo.
            String url = String.format("http://appstore.example/Iservice/GetAppDetail?pname=%s&from=%s&ch=%s&androidId=%s&serialNo=%s&imei=%s", packageName, "shangyehuaSDK", "YOUR_CHANNEL_ID", androidId, serialNo, imei);
            detailRequest = new HttpTask(new HttpRequest(url, null));
            detailRequest.setCallback(this);
            // Runs on TaskExecutor; the result comes back to this activity through onResponse or
            // onFailure.
            TaskExecutor.getInstance().execute(this.detailRequest);
        }

        AdData2 data = AdCacheManager.getAd(key);
        if (data != null) {
            // Reports code 120 for the ad once the page is built, if the ad is still cached.
            new ReportBuilder(data.getAdInfo(), 120, 0, 0).track();
        }

        // The first button text comes from the resolved app state with zero progress; later
        // changes arrive through the listener.
        updateButtonText(getAppState(), 0);
        // The listener holds the activity only weakly, so the registries that keep the listener do
        // not keep the activity reachable; onEvent checks that the reference is still set before
        // using it.
        stateListener = new DownloadStateListener(new WeakReference(this), this.packageName);
        DownloadNotifier.getInstance().register(stateListener);
        // Registered with both sources: download status from DownloadNotifier and package
        // broadcasts from ThrottledReceiverRegistry. onEvent tells them apart by the type of the
        // event.
        ThrottledReceiverRegistry.getInstance().register(stateListener);
    }

    /**
     * Turns download status updates and package-install broadcasts for one package into button
     * types on the activity.
     */
    static final class DownloadStateListener implements EventListener {

        private String packageName;
        WeakReference<RewardDownloadActivity> activityRef;

        public DownloadStateListener(WeakReference<RewardDownloadActivity> activityRef, String packageName) {
            this.activityRef = activityRef;
            this.packageName = packageName;
        }

        @Override
        public final void onEvent(Event event, EventData eventData) {
            int buttonState;
            // A broadcast counts only if it is PACKAGE_ADDED for this package, whose name is the
            // scheme-specific part of the data URI; for example, package:com.example.app gives
            // com.example.app. The text change is then posted to the UI thread through
            // OpenStateTask.
            if (event instanceof ThrottledReceiverRegistry) {
                Intent broadcast = (Intent) eventData.payload;
                if (broadcast.getAction().equals("android.intent.action.PACKAGE_ADDED")
                        && broadcast.getData().getSchemeSpecificPart().equals(packageName)
                        && activityRef.get() != null) {
                    activityRef.get().getActivity().runOnUiThread(new OpenStateTask(this));
                }
            } else if (event instanceof DownloadNotifier) {
                DownloadStatus downloadStatus = (DownloadStatus) eventData.payload;
                // -1990 marks a download state that leaves the button text unchanged
                buttonState = -1990;
                // Maps download states to button types: -1, 1, 2 and 5 give downloading (1), 3
                // gives continue (2), 6 gives install (3), 7 gives retry (4), and 8 gives
                // download-and-install (5). For example, state 3 with progress 40 shows the
                // continue text, and the progress is ignored.
                switch (downloadStatus.state) {
                    case -1:
                    case 1:
                    case 2:
                        buttonState = 1;
                        break;
                    case 3:
                        buttonState = 2;
                        break;
                    case 5:
                        buttonState = 1;
                        break;
                    case 6:
                        buttonState = 3;
                        break;
                    case 7:
                        buttonState = 4;
                        break;
                    case 8:
                        buttonState = 5;
                        break;
                    default:
                        break;
                }

                // Progress only shows in the text for type 1.
                if (buttonState != -1990 && activityRef.get() != null) {
                    activityRef.get().updateButtonText(buttonState, downloadStatus.progress);
                }
            }

        }

        @Override
        public final boolean isOneShot() {
            return false;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The request exists only if the ad was cached in onCreate. Clearing its callback detaches
        // this activity from a reply that arrives after destruction.
        if (this.detailRequest != null) {
            this.detailRequest.setCallback(null);
        }

        DownloadNotifier.getInstance().unregister(this.stateListener);
        ThrottledReceiverRegistry.getInstance().unregister(this.stateListener);
    }

    /**
     * Always gives two decimals, using DecimalFormat's default half-even rounding; for example,
     * 2.5 gives 2.50 and 1.23456 gives 1.23.
     */
    private static String formatTwoDecimals(double d) {
        return (new DecimalFormat("0.00")).format(d);
    }

    /**
     * Turns a download count string into a users label. From 100,000,000 upward it counts in 亿,
     * from 10,000 upward in 万, and below that it shows the plain number. For example, 25000 gives
     * 2.50万人在用, 123456789 gives 1.23亿人在用 and 9999 gives 9999人在用, while a non-numeric value keeps
     * 0人在用.
     */
    private static String formatDownloadCount(String downloads) {
        String result = "0人在用";

        try {
            long count = Long.parseLong(downloads);
            if (count >= 100000000L) {
                // Dividing by a float literal does the arithmetic in float, which keeps about
                // seven significant digits; that is enough for the two decimals shown.
                double people = count / 1.0E8F;
                result = formatTwoDecimals(people) + "亿人在用";
            } else if (count >= 10000L) {
                double people = count / 10000.0F;
                result = formatTwoDecimals(people) + "万人在用";
            } else {
                result = count + "人在用";
            }
        } catch (NumberFormatException nfe) {
            // 保持默认值
        }

        return result;
    }

    /**
     * Posts EmptyStateTask to the UI thread, because the HTTP callbacks that call this method are
     * not tied to that thread.
     */
    private void showEmptyState() {
        this.getActivity().runOnUiThread(new EmptyStateTask(this));
    }

    @Override
    public final void onResponse(int statusCode, byte[] body) {
        if (statusCode == HttpURLConnection.HTTP_OK) {

            try {
                // The body is decoded with the platform's default charset.
                JSONObject json = new JSONObject(new String(body));
                boolean ok = "0".equals(json.getString("errno"));
                if (ok) {
                    String total = json.getString("total");
                    if (!TextUtils.isEmpty(total)) {
                        if (Integer.parseInt(total) > 0) {
                            // The detail views may only be touched on the UI thread, so the parsed
                            // JSON goes there through ShowDetailTask.
                            this.getActivity().runOnUiThread(new ShowDetailTask(this, json));
                            return;
                        }

                        this.showEmptyState();
                        return;
                    }

                    this.showEmptyState();
                    return;
                }

                this.showEmptyState();
                return;
            } catch (JSONException | NumberFormatException ignored) {
                ;
            }
        }

        this.showEmptyState();
    }

    @Override
    public final void onStart(HttpResponse response) {
    }

    @Override
    public final void onFailure(HttpResponse response, int statusCode) {
        // A failed request shows the empty state, the same as an unusable reply.
        this.showEmptyState();
    }

    @Override
    public final void onError(HttpResponse response, Throwable throwable, String message) {
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of Back is consumed and routed to exitPage; the press itself and all
        // other keys return false.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            exitPage();
            return true;
        } else {
            return false;
        }
    }

    public final void exitPage() {
        // Reports code 121 before finishing, if the ad is still cached.
        AdData2 data = AdCacheManager.getAd(key);
        if (data != null) {
            (new ReportBuilder(data.getAdInfo(), 121, 0, 0)).track();
        }

        getActivity().finish();
    }

    final void updateButtonText(int type, int progress) {
        // Text for each button type: 0 and 5 download-and-install, 1 downloading, 2 tap to
        // continue, 3 tap to install, 4 tap to retry, 6 tap to open. Any other type leaves the
        // text unchanged. For example, type 1 with progress 42 shows 下载中 42%, and with progress 0
        // shows just 下载中.
        switch (type) {
            case 0:
            case 5:
                this.downloadButton.setText("下载安装");
                break;
            case 1:
                if (progress == 0) {
                    this.downloadButton.setText("下载中");
                } else {
                    this.downloadButton.setText("下载中 " + progress + "%");
                }
                break;
            case 2:
                this.downloadButton.setText("点击继续");
                break;
            case 3:
                this.downloadButton.setText("点击安装");
                break;
            case 4:
                this.downloadButton.setText("点击重试");
                break;
            case 6:
                this.downloadButton.setText("点击打开");
        }

    }

    final int getAppState() {
        AdData2 data = AdCacheManager.getAd(key);
        // Without a cached ad, the APK URL is the empty string, and AdPlacementResolver resolves
        // the state from that URL and the package name.
        String url = data == null ? "" : data.getAdInfo().getApkInfo().url;
        return AdPlacementResolver.resolve(url, packageName);
    }

    final void performInstall() {
        // The state is resolved at click time and reported with code 122 before the code acts on
        // it.
        int appState = getAppState();
        AdData2 data = AdCacheManager.getAd(key);
        if (data != null) {
            (new ReportBuilder(data.getAdInfo(), 122, 0, 0)).setCurrentStatus(appState).track();
        }

        // State 1 hands the ad to AdDispatcher with code 8003. Any other state reports a click
        // (code 21) with touch points, cache type and cache status, and then records stats for the
        // key.
        if (appState != 1) {
            AdData2 clickedAd = AdCacheManager.getAd(key);
            if (clickedAd != null) {
                (new ReportBuilder(clickedAd.getAdInfo(), 21, 0, 0)).setTouchInfo(downloadButton, upPoint, downPoint)
                        .setCacheType(cacheType).setCacheStatus(clickedAd.getMeta().getCacheStatus()).track();
                // The extra action tracker is sent only when the ad's cache status is 0, and the
                // down point is added only when it is set.
                if (clickedAd.getMeta().getCacheStatus() == 0) {
                    AdActionTracker tracker = new AdActionTracker(21,
                            clickedAd.getConfig().getAdParams(), clickedAd.getConfig());
                    tracker.setFlag(0);
                    if (downPoint != null) {
                        tracker.setPosition(downPoint.x, downPoint.y);
                    }

                    tracker.send();
                }
            }

            // The new instance is not kept; record is called statically with the key alone.
            new AdStatsRecorder();
            AdStatsRecorder.record(this.key);
        } else {
            AdData2 downloadingAd = AdCacheManager.getAd(key);
            if (downloadingAd != null) {
                AdDispatcher.getInstance().invoke(8003, downloadingAd);
            }
        }
    }

    /**
     * Fills the download count, screenshots and brief from one entry of the detail reply, and must
     * run on the UI thread, as ShowDetailTask ensures. A missing field stops the method where it
     * is, keeping anything already added.
     */
    void updateDetail(JSONObject data) {
        try {
            this.downloadCountView.setText(formatDownloadCount(data.getString("download_times")));
            // split takes a regex, so the pipe is escaped; an unescaped | would split between
            // every character. For example, a.jpg|b.jpg gives two URLs.
            String[] screenshotUrls = data.getString("trumb").split("\\|");
            LinearLayout.LayoutParams screenshotParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    (int) (DisplayUtils.getDisplayDensity() * 190.0D));
            screenshotParams.leftMargin = (int) (DisplayUtils.getDisplayDensity() * 6.0D);

            // Every image except the last shares one params object with a 6dp left margin. The
            // last image gets its own params with a 6dp right margin as well, so the strip ends
            // with a gap.
            for (int i = 0; i < screenshotUrls.length; ++i) {
                ImageView imageView = new ImageView(AppContext.getContext());
                imageView.setScaleType(ScaleType.FIT_XY);
                LinearLayout.LayoutParams params = screenshotParams;
                if (i == screenshotUrls.length - 1) {
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            (int) (DisplayUtils.getDisplayDensity() * 190.0D));
                    params.leftMargin = (int) (DisplayUtils.getDisplayDensity() * 6.0D);
                    params.rightMargin = (int) (DisplayUtils.getDisplayDensity() * 6.0D);
                }

                this.screenshotLayout.addView(imageView, params);
                // ScreenshotLoadListener receives the same view the image is loaded into.
                ImageLoader.display(screenshotUrls[i], imageView,
                        new ScreenshotLoadListener(imageView));
            }

            this.briefView.setText(data.getString("brief"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
