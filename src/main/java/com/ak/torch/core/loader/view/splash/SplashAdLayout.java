/*
 * Builds the view tree for one splash ad in one of three looks, chosen by the static
 * SplashConfig.adStyle that each constructor sets just before calling buildView. The ad-object
 * constructor picks style 3 (template) for non-video ads of style 122 in a 720x360, 720x405 or
 * 720x480 size, and style 1 (full picture) otherwise. The URL constructor always picks style 2
 * (video player). For templates, every size and position is a design value on a 720-by-1080 canvas
 * multiplied by scale, the screen width over 720. All styles then get the same outer layout params
 * and a small ad label at the bottom, and the video methods act only when style 2 created a
 * player.
 */
package com.ak.torch.core.loader.view.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.ak.base.image.BitmapLoader;
import com.ak.base.image.ImageLoader;
import com.velraria.base.utils.DisplayUtils;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.task.config.CloudSwitchCache;
import com.ak.torch.player.AdViewListener;
import com.ak.torch.player.VideoPlayerView;

import java.io.File;
import java.net.URI;

import org.json.JSONObject;

public final class SplashAdLayout extends RelativeLayout {
    /**
     * Starts at -1, the value of MATCH_PARENT, so looks that never compute a height fill their
     * parent when the final layout params use it.
     */
    private int viewHeight;
    private String template;
    private int titleTopMargin;
    private int imageTopMargin;
    private int imageLeftMargin;
    private int imageWidth;
    private int imageHeight;
    private int descTopMargin;
    private int descMaxWidth;
    private int buttonTopMargin;
    /**
     * Screen width divided by 720, set only in style 3; it stays 0 elsewhere.
     */
    private float scale;
    private String bottomImageUrl;
    private String title;
    private int titleColor, descColor, buttonColor;

    private ImageView bgImage;

    private VideoPlayerView contentView;

    private TextView titleView, descView;
    private ImageView contentImage;
    private TextView actionButton;

    private TorchNativeSplashAd splashAd;

    private ImageView bottomImage;

    public SplashAdLayout(Context context, TorchNativeSplashAd splashAd) {
        super(context);
        viewHeight = -1;
        template = "";
        titleTopMargin = 0;
        imageTopMargin = 0;
        imageLeftMargin = 0;
        imageWidth = 0;
        imageHeight = 0;
        descTopMargin = 0;
        descMaxWidth = 0;
        buttonTopMargin = 0;
        scale = 0.0F;
        bottomImageUrl = "";
        titleColor = Color.parseColor("#252525");
        descColor = Color.parseColor("#191919");
        buttonColor = Color.parseColor("#171717");
        this.splashAd = splashAd;
        // Image ads of style 122 in one of the known sizes are rendered with a template
        boolean isTemplate;
        // Width and height are read with optInt, so missing keys read as 0 and the ad falls
        // through to the full-picture look.
        if (splashAd.getINativeAdapter().getAdBean().getAdInfo().getStyle() == 122
                && !splashAd.getINativeAdapter().hasVideo()) {
            JSONObject adJson = splashAd.getContent();
            int adWidth = adJson.optInt("w");
            int adHeight = adJson.optInt("h");
            isTemplate = adWidth == 720 && adHeight == 360 || adWidth == 720 && adHeight == 405 || adWidth == 720 && adHeight == 480;
        } else {
            isTemplate = false;
        }

        if (isTemplate) {
            ErrorLogger.debug("这是一条模版广告");
            // adStyle is a static field that buildView reads, so it has to be assigned before the
            // call below.
            SplashConfig.adStyle = 3;
            // The app name becomes the template heading; buildView substitutes a fixed heading
            // when it is empty.
            this.title = splashAd.getAPPInfo().optString("app_name");
        } else {
            ErrorLogger.debug("这是一条大图广告");
            SplashConfig.adStyle = 1;
        }

        JSONObject adJson1 = splashAd.getContent();
        // ext_text is passed as the tag shown after the ad label; the picture and template looks
        // need no video URL, listener or sound flag.
        this.buildView(adJson1.optString("contentimg"), adJson1.optInt("w"),
                adJson1.optInt("h"), adJson1.optString("ext_text"), null,
                null, false);
    }

    public SplashAdLayout(Context context, String adTitle, String videoUrl, AdViewListener nativeVideoListener, boolean voiceState) {
        super(context);
        viewHeight = -1;
        template = "";
        titleTopMargin = 0;
        imageTopMargin = 0;
        imageLeftMargin = 0;
        imageWidth = 0;
        imageHeight = 0;
        descTopMargin = 0;
        descMaxWidth = 0;
        buttonTopMargin = 0;
        scale = 0.0F;
        bottomImageUrl = "";
        titleColor = Color.parseColor("#252525");
        descColor = Color.parseColor("#191919");
        buttonColor = Color.parseColor("#171717");
        // No ad object is stored on this path, so splashAd stays null; style 2 is the only look
        // built here and it never reads splashAd.
        SplashConfig.adStyle = 2;
        this.buildView("", 0, 0, adTitle, videoUrl, nativeVideoListener,
                voiceState);
    }

    private void buildView(String adImgUrl, int adImgWidth, int adImgHeight,
                           String tag, String videoUrl, AdViewListener nativeVideoListener,
                           boolean voiceState) {
        RelativeLayout.LayoutParams layoutParams;
        // Dispatches on the static style set by the caller; for a value other than 1, 2 or 3 no
        // content view is added, but the outer params and the label below are still applied.
        switch (SplashConfig.adStyle) {
            case 1:
                this.bgImage = new ImageView(this.getContext());
                this.bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.display(adImgUrl, this.bgImage);
                // containerMode 2 sizes the picture to the screen width and keeps the ad's aspect
                // ratio. For example, a 1080-pixel screen and a 720x1280 ad give 1080 / 720 * 1280
                // = 1920. The width check avoids dividing by zero.
                if (SplashConfig.containerMode == 2 && adImgWidth != 0) {
                    ErrorLogger.debug("渲染开屏非Activity w：" + adImgWidth + "  h:"
                            + adImgHeight);
                    this.viewHeight = (int) ((float) DisplayUtils.getScreenWidth()
                            / (float) adImgWidth * (float) adImgHeight);
                    this.addView(this.bgImage, RelativeLayout.LayoutParams.MATCH_PARENT, this.viewHeight);
                } else {
                    this.addView(this.bgImage, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                }
                break;
            case 2:
                this.contentView = new VideoPlayerView(this.getContext());
                this.contentView.setScaleMode(1);
                // voiceState decides whether the player starts with sound enabled.
                this.contentView.setSoundEnabled(voiceState);
                this.addView(this.contentView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                this.contentView.setPlayerCallback(nativeVideoListener);
                this.contentView.setDataSource(videoUrl);
                break;
            case 3:
                JSONObject content = this.splashAd.getContent();
                // The template name comes from the cached cloud config and defaults to tool when
                // absent or empty; only news, tool and desktop set geometry below, and any other
                // name leaves margins and image size at 0.
                this.template = CloudSwitchCache.getString("template", "");
                if (TextUtils.isEmpty(this.template)) {
                    this.template = "tool";
                }

                int adWidth = content.optInt("w");
                int adHeight = content.optInt("h");
                // On a 1080-pixel-wide screen scale is 1.5 and viewHeight 1620, the 1080 design
                // height scaled.
                this.scale = (float) DisplayUtils.getScreenWidth() / 720.0F;
                this.viewHeight = (int) (this.scale * 1080.0F);
                if (adWidth == 720 && adHeight == 360) {
                    // The overlay image URL for each size comes from the cloud config, with a
                    // built-in fallback when the entry is missing.
                    this.bottomImageUrl = CloudSwitchCache.getString("720-360", "");
                    if (TextUtils.isEmpty(this.bottomImageUrl)) {
                        this.bottomImageUrl = "http://img.example/t013f063705485ddf4a.png";
                    }

                    byte templateIndex = -1;
                    // Hash code then equals, as in the receiver: news maps to 0, tool to 1 and
                    // desktop to 3; anything else keeps -1 and hits the default branch, which sets
                    // nothing.
                    switch (this.template.hashCode()) {
                        case 3377875:
                            if (this.template.equals("news")) {
                                templateIndex = 0;
                            }
                            break;
                        case 3565976:
                            if (this.template.equals("tool")) {
                                templateIndex = 1;
                            }
                            break;
                        case 1557106716:
                            if (this.template.equals("desktop")) {
                                templateIndex = 3;
                            }
                    }

                    switch (templateIndex) {
                        case 0:
                            // Arguments are title, image, description and button tops, image left,
                            // image width and description width in design units; at scale 1.5 the
                            // news image is 640 * 1.5 = 960 wide and, at half its width, 480 tall.
                            this.applyScaledLayout(180, 311, 665, 810, 40, 640, 540);
                            this.imageHeight = this.imageWidth / 2;
                            this.titleColor = Color.parseColor("#f68429");
                            this.descColor = Color.parseColor("#e97a22");
                            this.buttonColor = Color.parseColor("#171717");
                            break;
                        case 1:
                            this.applyScaledLayout(170, 281, 600, 875, 72, 584, 548);
                            this.imageHeight = this.imageWidth / 2;
                            break;
                        default:
                            break;
                        case 3:
                            this.applyScaledLayout(140, 286, 640, 838, 58, 606, 548);
                            this.imageHeight = this.imageWidth / 2;
                    }
                }

                if (adWidth == 720 && adHeight == 405) {
                    this.bottomImageUrl = CloudSwitchCache.getString("720-405", "");
                    if (TextUtils.isEmpty(this.bottomImageUrl)) {
                        this.bottomImageUrl = "http://img.example/t01ac551f91e028c75a.png";
                    }

                    byte templateIndex = -1;
                    switch (this.template.hashCode()) {
                        case 3377875:
                            if (this.template.equals("news")) {
                                templateIndex = 0;
                            }
                            break;
                        case 3565976:
                            if (this.template.equals("tool")) {
                                templateIndex = 1;
                            }
                            break;
                        case 1557106716:
                            if (this.template.equals("desktop")) {
                                templateIndex = 3;
                            }
                    }

                    switch (templateIndex) {
                        case 0:
                            this.applyScaledLayout(170, 280, 670, 815, 50, 620, 540);
                            // For the 405-high size the image height is a fixed design value per
                            // template instead of a fraction of the width; at scale 1.5 news gives
                            // 350 * 1.5 = 525.
                            this.imageHeight = (int) (this.scale * 350.0F);
                            this.titleColor = Color.parseColor("#f68429");
                            this.descColor = Color.parseColor("#e97a22");
                            this.buttonColor = Color.parseColor("#171717");
                            break;
                        case 1:
                            this.applyScaledLayout(170, 254, 615, 875, 72, 584, 548);
                            this.imageHeight = (int) (this.scale * 329.0F);
                            break;
                        default:
                            break;
                        case 3:
                            this.applyScaledLayout(140, 283, 667, 835, 60, 605, 569);
                            this.imageHeight = (int) (this.scale * 382.0F);
                    }
                }

                if (adWidth == 720 && adHeight == 480) {
                    this.bottomImageUrl = CloudSwitchCache.getString("720-480", "");
                    if (TextUtils.isEmpty(this.bottomImageUrl)) {
                        this.bottomImageUrl = "http://img.example/t01b9ee1e05aabc0c66.png";
                    }

                    byte templateIndex = -1;
                    switch (this.template.hashCode()) {
                        case 3377875:
                            if (this.template.equals("news")) {
                                templateIndex = 0;
                            }
                            break;
                        case 3565976:
                            if (this.template.equals("tool")) {
                                templateIndex = 1;
                            }
                            break;
                        case 1557106716:
                            if (this.template.equals("desktop")) {
                                templateIndex = 3;
                            }
                    }

                    switch (templateIndex) {
                        case 0:
                            this.applyScaledLayout(158, 255, 670, 815, 78, 570, 540);
                            // Division binds tighter than the shift, so this is (width / 3) * 2:
                            // news at scale 1.5 has width 570 * 1.5 = 855, giving 285 * 2 = 570.
                            this.imageHeight = this.imageWidth / 3 << 1;
                            this.titleColor = Color.parseColor("#f68429");
                            this.descColor = Color.parseColor("#e97a22");
                            this.buttonColor = Color.parseColor("#171717");
                            break;
                        case 1:
                            this.applyScaledLayout(155, 234, 631, 875, 71, 586, 550);
                            this.imageHeight = this.imageWidth / 3 << 1;
                            break;
                        default:
                            break;
                        case 3:
                            this.applyScaledLayout(126, 254, 685, 843, 60, 604, 568);
                            this.imageHeight = this.imageWidth / 3 << 1;
                    }
                }

                JSONObject contentJson = this.splashAd.getContent();
                // title is filled only by the template branch of the ad-object constructor; an
                // empty app name gets a fixed heading here.
                if (TextUtils.isEmpty(this.title)) {
                    this.title = "今日热推";
                }

                String descText = contentJson.optString("title");
                String contentImgUrl = contentJson.optString("contentimg");
                String buttonText = contentJson.optString("btntext");
                // Template children are built on the app-wide context from AppContext rather than
                // this view's own context.
                this.titleView = new TextView(AppContext.get());
                this.titleView.setMaxEms(6);
                this.titleView.setSingleLine();
                this.titleView.setPadding(15, 0, 15, 0);
                this.titleView.setTextColor(this.titleColor);
                this.titleView.setTextSize(28.0F);
                this.titleView.setGravity(Gravity.CENTER);
                this.titleView.setEllipsize(TextUtils.TruncateAt.END);
                this.titleView.setText(this.title);
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = this.titleTopMargin;
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                this.titleView.setLayoutParams(layoutParams);
                this.descView = new TextView(AppContext.get());
                this.descView.setMaxEms(16);
                this.descView.setMaxLines(2);
                this.descView.setMaxWidth(this.descMaxWidth);
                this.descView.setTextColor(this.descColor);
                this.descView.setTextSize(24.0F);
                this.descView.setGravity(Gravity.LEFT);
                this.descView.setEllipsize(TextUtils.TruncateAt.END);
                this.descView.setText(descText);
                RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                descParams.topMargin = this.descTopMargin;
                descParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                this.descView.setLayoutParams(descParams);
                this.contentImage = new ImageView(AppContext.get());
                // Local file URIs are decoded straight into a bitmap from the file path; any other
                // URL is loaded through ImageLoader.
                if (contentImgUrl.startsWith("file://")) {
                    Bitmap bitmap = BitmapLoader
                            .decodeFile(new File(URI.create(contentImgUrl)).getAbsolutePath());
                    this.contentImage.setImageBitmap(bitmap);
                } else {
                    ImageLoader.display(contentImgUrl, this.contentImage);
                }

                this.contentImage.setScaleType(ImageView.ScaleType.FIT_XY);
                // Size and margins come from applyScaledLayout and the image-height step above; an
                // unmatched template leaves both dimensions at 0.
                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                        this.imageWidth, this.imageHeight);
                imageParams.topMargin = this.imageTopMargin;
                imageParams.leftMargin = this.imageLeftMargin;
                this.contentImage.setLayoutParams(imageParams);
                this.actionButton = new TextView(AppContext.get());
                this.actionButton.setMaxEms(4);
                this.actionButton.setMaxLines(1);
                this.actionButton.setTextColor(this.buttonColor);
                this.actionButton.setTextSize(26.0F);
                this.actionButton.setGravity(Gravity.CENTER);
                String formattedButtonText = SplashTextUtils.formatButtonText(buttonText);
                this.actionButton.setText(formattedButtonText);
                RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                buttonParams.topMargin = this.buttonTopMargin;
                buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                this.actionButton.setLayoutParams(buttonParams);
                this.bottomImage = new ImageView(AppContext.get());
                this.bottomImage.setScaleType(ImageView.ScaleType.FIT_XY);
                // The overlay spans the full scaled design height, the same value as viewHeight.
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) (this.scale * 1080.0F));
                this.bottomImage.setLayoutParams(layoutParams);
                ImageLoader.display(this.bottomImageUrl, this.bottomImage);
                // In a RelativeLayout, children added later draw on top, so the overlay image
                // covers the content image and the title, description and button sit above both.
                this.addView(this.contentImage);
                this.addView(this.bottomImage);
                this.addView(this.titleView);
                this.addView(this.descView);
                this.addView(this.actionButton);
                this.setBackgroundColor(Color.parseColor("#B2E2FC"));
                // The layout params set after the switch replace these; for style 3 they also use
                // viewHeight.
                this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        this.viewHeight));
        }

        // Style 3 and any container mode other than 1 use viewHeight. That is the computed height
        // for templates and containerMode-2 pictures, and -1 (MATCH_PARENT) otherwise, while
        // containerMode 1 with style 1 or 2 fills the parent.
        if (SplashConfig.adStyle == 3 || SplashConfig.containerMode != 1) {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.viewHeight);
        } else {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.setLayoutParams(layoutParams);
        this.setId(this.hashCode());
        TextView tagView = new TextView(AppContext.get());
        // The label is shown alone when tag is empty and otherwise joined to the tag with a dash;
        // it sits at the bottom-left over a grey rounded background.
        if (TextUtils.isEmpty(tag)) {
            tagView.setText("广告");
        } else {
            tagView.setText("广告-" + tag);
        }

        tagView.setTextColor(Color.parseColor("#FFFFFF"));
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10F);
        tagView.setMaxLines(1);
        tagView.setEllipsize(TextUtils.TruncateAt.END);
        tagView.setPadding(10, 5, 10, 5);
        RelativeLayout.LayoutParams tagParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        tagParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tagParams.setMargins(10, 10, 10, 10);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#B1858585"));
        background.setCornerRadius(5.0F);
        tagView.setBackgroundDrawable(background);
        this.addView(tagView, tagParams);
    }

    /**
     * Each video control returns quietly when no player exists, so callers may use them for any
     * look; only style 2 creates contentView.
     */
    public final void resumeVideo() {
        if (this.contentView != null) {
            this.contentView.resume();
        }

    }

    public final void pauseVideo() {
        if (this.contentView != null) {
            this.contentView.pause();
        }

    }

    public final void applyVideoVolume() {
        if (this.contentView != null) {
            this.contentView.applyVolume();
        }

    }

    /**
     * False whenever there is no player.
     */
    public final boolean isVideoPlaying() {
        return this.contentView != null && this.contentView.getPlaybackState() == 1;
    }

    /**
     * Empty unless the template look was built; SplashAdContainer forwards a non-empty value to
     * the ad adapter on show.
     */
    public final String getTemplate() {
        return this.template;
    }

    /**
     * Converts design values to pixels by multiplying by scale and truncating, e.g. 281 at scale
     * 1.5 becomes 421; scale must already be set, since a 0 scale makes every result 0.
     */
    private void applyScaledLayout(int titleTop, int imageTop, int descTop, int buttonTop, int imageLeft, int imageW, int descWidth) {
        this.titleTopMargin = (int) ((float) titleTop * this.scale);
        this.imageTopMargin = (int) ((float) imageTop * this.scale);
        this.descTopMargin = (int) ((float) descTop * this.scale);
        this.buttonTopMargin = (int) ((float) buttonTop * this.scale);
        this.imageLeftMargin = (int) ((float) imageLeft * this.scale);
        this.imageWidth = (int) ((float) imageW * this.scale);
        this.descMaxWidth = (int) ((float) descWidth * this.scale);
    }
}
