/*
 * Builds and shows an exit ad dialog as its own full-screen window: a centered card with a header
 * title, an ad area laid out according to the ad's image style, and a row of two text buttons.
 * create stores the header and button texts and the loader, then returns the dialog only when
 * parseContent succeeds. isContentValid turns the style into an ExitLayoutConfig through
 * getLayoutConfig and builds the view tree from that config. show records the activity in
 * activityRef, marks the view attached and posts a ShowWindowRunnable to the main thread. An
 * orientation change reports the close and posts a RemoveWindowRunnable instead of re-laying out,
 * and release drops the activity and loader references so later changes do nothing.
 */
package com.ak.torch.core.loader.view.exit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ak.base.app.AppContext;
import com.ak.base.image.ImageLoader;
import com.velraria.base.utils.DisplayUtils;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.view.AdImageView;
import com.ak.torch.core.loader.view.AdLayoutStyle;
import com.ak.torch.core.loader.view.AdTextView;
import com.ak.torch.core.loader.view.AdTitleView;
import com.ak.torch.core.loader.view.BaseNativeAdView;
import com.ak.torch.core.loader.view.ExitContainerLayout;
import com.ak.torch.core.loader.view.ExitViewHelper;

import java.lang.ref.WeakReference;

/**
 * 退出弹窗
 */
public final class ExitAdDialog extends BaseNativeAdView {

    /**
     * Pixel sizes for the chosen style. It is written by isContentValid and read for every margin
     * and size in the content, the header row and the outer card width.
     */
    private ExitViewHelper.ExitLayoutConfig layoutConfig;
    /**
     * Header text shown above the ad area. Like leftText and rightText, it is set only in create,
     * before parseContent runs.
     */
    private String title;
    private String leftText;
    private String rightText;

    /**
     * Loader that created this dialog. It is package-visible so code in this package can reach it,
     * and release sets it to null.
     */
    ExitAdLoaderImpl adInfo;

    /**
     * leftButton Listener
     */
    private OnClickListener leftClickListener = new LeftButtonClickListener(this);

    /**
     * rightButton Listener
     */
    private OnClickListener rightClickListener = new RightButtonClickListener(this);

    /**
     * ad click Listener
     */
    private OnClickListener closeListener = new AdClickListener(this);

    /**
     * Private, so every instance comes from create, which fills the text fields before parsing. A
     * null is passed to the superclass in the second position.
     */
    private ExitAdDialog(Context context, TorchNativeAd nativeAd, TorchAdViewLoaderListener listener) {
        super(context, null, nativeAd, listener);
    }

    @Override
    protected final void refreshLayout() {
        // Any layout refresh is treated as an orientation change, so it closes and removes the
        // dialog instead of redrawing it.
        handleOrientationChange();
    }

    @Override
    protected final void renderAd() {

    }

    @Override
    protected final View.OnClickListener getAdClickListener() {
        // The listener handed out for ad clicks is the AdClickListener built for this dialog and
        // stored in closeListener.
        return closeListener;
    }

    @Override
    protected final boolean needsOrientationTracking() {
        // Opts into orientation tracking, which is what routes rotation to handleOrientationChange
        // below.
        return true;
    }

    @Override
    public final void release() {
        super.release();
        // With activityRef null, handleOrientationChange returns at its first check, so a released
        // dialog never posts another removal.
        activityRef = null;
        adInfo = null;
    }

    @Override
    protected final void handleOrientationChange() {
        // Does nothing before show has run or once the view is detached, so a rotation cannot
        // close a dialog that is not on screen.
        if (null == activityRef || !isAttached()) {
            return;
        }
        // The close is reported before the weak reference is checked, so listeners hear it even
        // when the activity has already been collected and no window can be removed.
        notifyClosed();
        if (null != activityRef.get()) {
            final WindowManager windowManager = (WindowManager) activityRef.get().getSystemService(Context.WINDOW_SERVICE);
            // Removal is posted to the main thread so window manager work happens there whatever
            // thread delivered the change.
            AppContext.runOnMainThread(new RemoveWindowRunnable(this, windowManager));

        }
    }

    @Override
    protected final boolean isContentValid() {
        // A fresh container is built on each call. Its children depend on layoutConfig.layoutType,
        // and it is later placed inside the card between the two dividers.
        container = new FrameLayout(getContext());
        // A translucent backdrop covering the area of this full-screen view behind the centered
        // card.
        setBackgroundColor(Color.parseColor("#99000000"));
        AdLayoutStyle style = imageSize;
        // An image style with no matching config makes the content invalid, and nothing is added
        // to this view.
        layoutConfig = getLayoutConfig(style);
        if (null == layoutConfig) {
            return false;
        }
        // Type 1 is a title, a description and three images along the bottom. Type 0 puts one
        // image on the left with a text column to its right. Type 2 stacks title, one-line
        // description and a wide image. Any other type leaves the container empty but still builds
        // the card.
        switch (layoutConfig.layoutType) {
            case 1:
                // Group layout. Children are positioned in the FrameLayout by margins and gravity
                // alone, so each offset is worked out from the config.
                final AdTitleView titleTextView = new AdTitleView(getContext());
                titleTextView.setText(titleText);
                final FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // With density 2 and GROUP_IMAGE, verticalMargin is 34, so the title sits 34 - 6 =
                // 28 px from the top, pulled up by 3 dp.
                titleParams.topMargin = layoutConfig.verticalMargin - (int) (DisplayUtils.getDensity() * 3.0);
                titleParams.leftMargin = layoutConfig.horizontalMargin;
                titleParams.rightMargin = layoutConfig.horizontalMargin;
                container.addView(titleTextView, titleParams);

                final AdTextView descTextView = new AdTextView(getContext());
                descTextView.setMaxLines(layoutConfig.descMaxLines);
                descTextView.setText(descText);
                final FrameLayout.LayoutParams descParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The description is placed below the title by adding the title's text size and
                // spacing to the top margin. With density 2 that is 34 + text size + 8 px, cast
                // down to an int.
                descParams.topMargin = (int) (layoutConfig.verticalMargin + titleTextView.getTextSize() + layoutConfig.spacing);
                descParams.leftMargin = layoutConfig.horizontalMargin;
                descParams.rightMargin = layoutConfig.horizontalMargin;
                container.addView(descTextView, descParams);

                // The three images share one size and one bottom margin. Only their gravity
                // differs (left, centre, right), and the outer two are inset by horizontalMargin.
                final AdImageView imageView1 = new AdImageView(getContext());
                final FrameLayout.LayoutParams paramsImg1 = new FrameLayout.LayoutParams(layoutConfig.imageWidth, layoutConfig.imageHeight);
                paramsImg1.gravity = Gravity.BOTTOM;
                paramsImg1.bottomMargin = layoutConfig.verticalMargin;
                paramsImg1.leftMargin = layoutConfig.horizontalMargin;
                container.addView(imageView1, paramsImg1);
                // imageUrls must hold at least three entries for this layout, since indices 0, 1
                // and 2 are read.
                ImageLoader.display(imageUrls.get(0), imageView1);

                final AdImageView imageView2 = new AdImageView(getContext());
                final FrameLayout.LayoutParams paramsImg2 = new FrameLayout.LayoutParams(layoutConfig.imageWidth, layoutConfig.imageHeight);
                paramsImg2.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                paramsImg2.bottomMargin = layoutConfig.verticalMargin;
                container.addView(imageView2, paramsImg2);
                ImageLoader.display(imageUrls.get(1), imageView2);

                final AdImageView imageView3 = new AdImageView(getContext());
                final FrameLayout.LayoutParams paramsImg3 = new FrameLayout.LayoutParams(layoutConfig.imageWidth, layoutConfig.imageHeight);
                paramsImg3.rightMargin = layoutConfig.horizontalMargin;
                //右下
                paramsImg3.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                paramsImg3.bottomMargin = layoutConfig.verticalMargin;
                container.addView(imageView3, paramsImg3);
                ImageLoader.display(imageUrls.get(2), imageView3);

                // The label uses the same bottom-right gravity and margins as the third image, so
                // it is drawn over that image's corner because it is added after it.
                FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getLabelPadding());
                //右下角
                params3.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                params3.leftMargin = layoutConfig.horizontalMargin;
                params3.rightMargin = layoutConfig.horizontalMargin;
                params3.bottomMargin = layoutConfig.verticalMargin;
                container.addView(createLabelView(), params3);
                break;
            // Side-by-side layout used by MEDIUM_IMAGE and both SMALL styles.
            case 0:
                final AdImageView imageView = new AdImageView(getContext());
                ImageLoader.display(imageUrl, imageView);

                // The image is vertically centred by hand. For MEDIUM_IMAGE at density 2 the area
                // is 234 px tall and the image 166 px, so the top margin is (234 - 166) / 2 = 34.
                final FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(layoutConfig.imageWidth, layoutConfig.imageHeight);
                params1.leftMargin = layoutConfig.horizontalMargin;
                //居中对齐
                params1.topMargin = ((layoutConfig.height - layoutConfig.imageHeight)) / 2;
                container.addView(imageView, params1);

                // Title and description are stacked in a vertical LinearLayout, so the description
                // follows the title's actual height rather than a fixed offset.
                LinearLayout linearLayout = new LinearLayout(getContext());
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                AdTitleView imageTitleView = new AdTitleView(getContext());
                imageTitleView.setMaxLines(2);
                imageTitleView.setText(titleText);
                linearLayout.addView(imageTitleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                AdTextView imageDescView = new AdTextView(getContext());
                imageDescView.setMaxLines(layoutConfig.descMaxLines);
                imageDescView.setText(descText);

                final FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params2.topMargin = layoutConfig.spacing;
                linearLayout.addView(imageDescView, params2);

                // The text column fills the area minus margins and gets the same vertical inset as
                // the image, so both share a top edge.
                final FrameLayout.LayoutParams linearLayoutPar = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                linearLayoutPar.topMargin = (layoutConfig.height - layoutConfig.imageHeight) / 2;
                linearLayoutPar.bottomMargin = (layoutConfig.height - layoutConfig.imageHeight) / 2;
                // The column starts past the image with a gap on each side. At density 2 for
                // MEDIUM_IMAGE that is 24 * 2 + 200 = 248 px from the left edge.
                linearLayoutPar.leftMargin = (layoutConfig.horizontalMargin * 2) + layoutConfig.imageWidth;
                linearLayoutPar.rightMargin = layoutConfig.horizontalMargin;
                container.addView(linearLayout, linearLayoutPar);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getLabelPadding());
                // Only SMALL_LANDSCAPE_IMAGE sets labelAtBottom. It puts the label at the
                // bottom-left inside the same vertical inset, and the other styles use the
                // bottom-right corner with their own label margins.
                if (layoutConfig.labelAtBottom) {
                    //底部
                    params.gravity = Gravity.BOTTOM;
                    params.leftMargin = layoutConfig.horizontalMargin;
                    params.rightMargin = layoutConfig.horizontalMargin;
                    params.bottomMargin = (layoutConfig.height - layoutConfig.imageHeight) / 2;
                } else {
                    //右下角
                    params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    params.leftMargin = layoutConfig.labelMargin;
                    params.rightMargin = layoutConfig.labelMargin;
                    params.bottomMargin = layoutConfig.labelBottomMargin;
                }
                container.addView(createLabelView(), params);
                break;
            // Large-image layout used by the three LARGE_IMAGE styles. Each row's top margin adds
            // the heights of the rows above it.
            case 2:
                //标题
                AdTitleView titleView = new AdTitleView(getContext());
                titleView.setText(titleText);
                // Title and description are limited to imageWidth, so the text lines up with the
                // image edges below.
                final FrameLayout.LayoutParams paramsTitle = new FrameLayout.LayoutParams(layoutConfig.imageWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsTitle.topMargin = layoutConfig.verticalMargin;
                paramsTitle.leftMargin = layoutConfig.horizontalMargin;
                paramsTitle.rightMargin = layoutConfig.horizontalMargin;
                container.addView(titleView, paramsTitle);

                //描述
                final AdTextView descView = new AdTextView(getContext());
                //描述只显示一行
                descView.setMaxLines(1);
                descView.setGravity(Gravity.CENTER_VERTICAL);
                descView.setText(descText);
                final FrameLayout.LayoutParams paramsDesc = new FrameLayout.LayoutParams(layoutConfig.imageWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The description's offset uses the fixed title height from
                // ExitViewHelper.ContentSize rather than the measured title height.
                paramsDesc.topMargin = layoutConfig.verticalMargin + layoutConfig.spacing + ExitViewHelper.ContentSize.titleHeight;
                paramsDesc.leftMargin = layoutConfig.horizontalMargin;
                paramsDesc.rightMargin = layoutConfig.horizontalMargin;
                container.addView(descView, paramsDesc);

                //图片
                final AdImageView imageView4 = new AdImageView(getContext());
                final FrameLayout.LayoutParams paramsImg4 = new FrameLayout.LayoutParams(layoutConfig.imageWidth, layoutConfig.imageHeight);
                // The image starts below the title, the description and two spacing gaps, all
                // added to verticalMargin.
                paramsImg4.topMargin = layoutConfig.verticalMargin + (layoutConfig.spacing * 2) + ExitViewHelper.ContentSize.titleHeight + ExitViewHelper.ContentSize.descHeight;
                paramsImg4.leftMargin = layoutConfig.horizontalMargin;
                paramsImg4.rightMargin = layoutConfig.horizontalMargin;
                ImageLoader.display(imageUrl, imageView4);
                container.addView(imageView4, paramsImg4);

                // The label uses the same top margin as the image and right gravity, so it is
                // drawn over the image's top-right corner.
                FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getLabelPadding());
                //右侧，与图片顶部对齐
                params4.gravity = Gravity.RIGHT;
                params4.rightMargin = layoutConfig.horizontalMargin;
                params4.leftMargin = layoutConfig.horizontalMargin;
                params4.topMargin = layoutConfig.verticalMargin + (layoutConfig.spacing * 2) + ExitViewHelper.ContentSize.titleHeight + ExitViewHelper.ContentSize.descHeight;
                container.addView(createLabelView(), params4);
                break;
            default:
                break;
        }
        // Click handlers are attached after every layout branch has filled the container, so they
        // cover the views just added.
        attachClickHandlers(container);

        //创建最外层容器
        final ExitContainerLayout rootView = new ExitContainerLayout(getContext());
        // The outer card has 4 dp rounded corners and a translucent light background. It stacks
        // header, divider, ad area, divider and buttons from top to bottom.
        rootView.setRadius((int) (DisplayUtils.getDensity() * 4.0));
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.parseColor("#A6FFFFFF"));

        //标题
        final AdTitleView title = new AdTitleView(getContext());
        title.setGravity(Gravity.CENTER);
        title.setText(this.title);
        // The header row uses the config width and a fixed height from ExitViewHelper.BarSize, so
        // the card is as wide as the ad area.
        rootView.addView(title, layoutConfig.width, ExitViewHelper.BarSize.headerHeight);

        //退出优化内容与标题分割线
        rootView.addView(ExitViewHelper.createDivider(getContext()), ExitViewHelper.dividerLayoutParams());
        //退出优化内容
        rootView.addView(container, layoutConfig.width, layoutConfig.height);

        //创建左侧按钮
        TextView exitBtn = new AdTitleView(getContext());
        // The left button is grey text and calls leftClickListener when tapped.
        exitBtn.setGravity(Gravity.CENTER);
        exitBtn.setTextColor(Color.parseColor("#FF999999"));
        exitBtn.setText(leftText);
        exitBtn.setOnClickListener(leftClickListener);

        //创建右侧按钮
        TextView cancelBtn = new AdTitleView(getContext());
        // The right button is blue text and calls rightClickListener when tapped.
        cancelBtn.setGravity(Gravity.CENTER);
        cancelBtn.setTextColor(Color.parseColor("#FF158DFE"));
        cancelBtn.setText(rightText);
        cancelBtn.setOnClickListener(rightClickListener);

        //左右按钮容器 - layout
        final LinearLayout btnGroupLayout = new LinearLayout(getContext());
        // Both buttons have zero width with weight 1, so they split the row equally after the 1 dp
        // separator takes its width.
        final LinearLayout.LayoutParams btnGroupLayoutParams = new LinearLayout.LayoutParams(0, ExitViewHelper.BarSize.buttonHeight);
        btnGroupLayoutParams.weight = 1f;
        //添加左侧按钮
        btnGroupLayout.addView(exitBtn, btnGroupLayoutParams);

        //左右按钮间隔线
        final View btnLineLayout = new View(getContext());
        btnLineLayout.setBackgroundColor(Color.parseColor("#FFDDDDDD"));
        // The separator is 1 dp wide and as tall as the buttons. It is added between them, so the
        // order of the addView calls sets the visual order.
        btnGroupLayout.addView(btnLineLayout, new LinearLayout.LayoutParams((int) (DisplayUtils.getDensity() * 1.0), ExitViewHelper.BarSize.buttonHeight));
        final LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(0, ExitViewHelper.BarSize.buttonHeight);
        cancelParams.weight = 1f;
        //添加右侧按钮
        btnGroupLayout.addView(cancelBtn, cancelParams);

        //底部分割线
        rootView.addView(ExitViewHelper.createDivider(getContext()), ExitViewHelper.dividerLayoutParams());
        // Added last, so the button row sits under the bottom divider.
        rootView.addView(btnGroupLayout);

        // The card is centered in this full-screen view. Its width is fixed by the config and its
        // height wraps the header, content and buttons.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layoutConfig.width, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // Reaching this line means the content is valid, even for a layout type that added no ad
        // views.
        addView(rootView, layoutParams);
        return true;
    }

    /**
     * 获得排版样式
     *
     * @return ExitLayoutConfig
     */
    private ExitViewHelper.ExitLayoutConfig getLayoutConfig(AdLayoutStyle layoutStyle) {
        // Every size is a dp value times the screen density, cast down to an int. For example, at
        // density 2 the common 267 dp width becomes 534 px.
        final ExitViewHelper.ExitLayoutConfig config = new ExitViewHelper.ExitLayoutConfig();
        // The style is compared with equals against each ExitAdStyle constant in turn. The first
        // match fills the config.
        if (layoutStyle.equals(ExitAdStyle.MEDIUM_IMAGE)) {
            config.layoutType = 0;
            config.width = (int) (DisplayUtils.getDensity() * 267.0);
            config.height = (int) (DisplayUtils.getDensity() * 117.0);
            config.imageWidth = (int) (DisplayUtils.getDensity() * 100.0);
            config.imageHeight = (int) (DisplayUtils.getDensity() * 83.0);
            config.horizontalMargin = (int) (DisplayUtils.getDensity() * 12.0);
            config.descMaxLines = 2;
            config.labelMargin = config.horizontalMargin;
            // The label sits the same distance from the bottom as the centered image. At density 2
            // that is (234 - 166) / 2 = 34 px.
            config.labelBottomMargin = (config.height - config.imageHeight) / 2;
        } else if (layoutStyle.equals(ExitAdStyle.SMALL_PORTRAIT_IMAGE)) {
            config.layoutType = 0;
            config.width = (int) (DisplayUtils.getDensity() * 267.0);
            config.height = (int) (DisplayUtils.getDensity() * 91.0);
            config.imageWidth = (int) (DisplayUtils.getDensity() * 50.0);
            config.imageHeight = (int) (DisplayUtils.getDensity() * 66.0);
            config.horizontalMargin = (int) (DisplayUtils.getDensity() * 20.0);
            config.descMaxLines = 2;
            // This style pushes the label almost into the corner, 1 dp from the right and bottom
            // edges.
            config.labelMargin = (int) (DisplayUtils.getDensity() * 1.0);
            config.labelBottomMargin = (int) (DisplayUtils.getDensity() * 1.0);
        } else if (layoutStyle.equals(ExitAdStyle.SMALL_LANDSCAPE_IMAGE)) {
            config.layoutType = 0;
            config.width = (int) (DisplayUtils.getDensity() * 267.0);
            config.height = (int) (DisplayUtils.getDensity() * 76.0);
            config.imageWidth = (int) (DisplayUtils.getDensity() * 67.0);
            config.imageHeight = (int) (DisplayUtils.getDensity() * 50.0);
            config.horizontalMargin = (int) (DisplayUtils.getDensity() * 10.0);
            config.descMaxLines = 1;
            // The landscape style sets no label margins because its label uses the labelAtBottom
            // branch, which takes horizontalMargin and the centering inset instead.
            config.labelAtBottom = true;
        } else if (layoutStyle.equals(ExitAdStyle.LARGE_IMAGE_3_2)) {
            // The three large-image styles differ only in area height and image height. The extra
            // area height over the image height is the same 57 dp for each.
            config.layoutType = 2;
            config.width = (int) (DisplayUtils.getDensity() * 267.0);
            config.height = (int) (DisplayUtils.getDensity() * 217.0);
            config.imageWidth = (int) (DisplayUtils.getDensity() * 240.0);
            config.imageHeight = (int) (DisplayUtils.getDensity() * 160.0);
            config.verticalMargin = (int) (DisplayUtils.getDensity() * 10.0);
            config.horizontalMargin = (int) (DisplayUtils.getDensity() * 14.0);
        } else if (layoutStyle.equals(ExitAdStyle.LARGE_IMAGE_16_9)) {
            config.layoutType = 2;
            config.width = (int) (DisplayUtils.getDensity() * 267.0);
            config.height = (int) (DisplayUtils.getDensity() * 193.0);
            config.imageWidth = (int) (DisplayUtils.getDensity() * 240.0);
            config.imageHeight = (int) (DisplayUtils.getDensity() * 135.0);
            config.verticalMargin = (int) (DisplayUtils.getDensity() * 10.0);
            config.horizontalMargin = (int) (DisplayUtils.getDensity() * 14.0);
        } else if (layoutStyle.equals(ExitAdStyle.LARGE_IMAGE_2_1)) {
            config.layoutType = 2;
            config.width = (int) (DisplayUtils.getDensity() * 267.0);
            config.height = (int) (DisplayUtils.getDensity() * 181.0);
            config.imageWidth = (int) (DisplayUtils.getDensity() * 240.0);
            config.imageHeight = (int) (DisplayUtils.getDensity() * 120.0);
            config.verticalMargin = (int) (DisplayUtils.getDensity() * 10.0);
            config.horizontalMargin = (int) (DisplayUtils.getDensity() * 14.0);
        } else if (layoutStyle.equals(ExitAdStyle.GROUP_IMAGE)) {
            // The only style that sets spacing and is wider than 267 dp. At density 2 its area is
            // 690 by 274 px.
            config.layoutType = 1;
            config.descMaxLines = 1;
            config.spacing = (int) (DisplayUtils.getDensity() * 4.0);
            config.width = (int) (DisplayUtils.getDensity() * 345.0);
            config.height = (int) (DisplayUtils.getDensity() * 137.0);
            config.imageWidth = (int) (DisplayUtils.getDensity() * 108.0);
            config.imageHeight = (int) (DisplayUtils.getDensity() * 70.0);
            config.verticalMargin = (int) (DisplayUtils.getDensity() * 17.0);
            config.horizontalMargin = (int) (DisplayUtils.getDensity() * 8.0);
        } else {
            // Unknown styles return null, which makes isContentValid report invalid content.
            return null;
        }
        return config;
    }

    /**
     * Texts and the loader are assigned before parseContent, so they are already set when the
     * content is parsed. A failed parse returns null instead of a half-built dialog.
     */
    public static ExitAdDialog create(final Context context, final TorchNativeAd nativeAd, final String title, final String leftTitle,
                                      final String rightTitle, final ExitAdLoaderImpl adLoader, final TorchAdViewLoaderListener listener) {
        ExitAdDialog exitAdDialog = new ExitAdDialog(context, nativeAd, listener);
        exitAdDialog.title = title;
        exitAdDialog.leftText = leftTitle;
        exitAdDialog.rightText = rightTitle;
        exitAdDialog.adInfo = adLoader;
        if (exitAdDialog.parseContent()) {
            return exitAdDialog;
        } else {
            return null;
        }
    }

    /**
     * 展现退出弹窗
     *
     * @param curActivity Activity
     */
    public final boolean show(WeakReference<Activity> curActivity) {
        // A destroyed dialog cannot be shown again.
        if (destroyed) {
            return false;
        }
        // The weak reference is kept so handleOrientationChange can reach the same window manager
        // later without holding the activity.
        activityRef = curActivity;
        attached = true;
        // The activity's window manager is used, so the dialog window belongs to that activity.
        final WindowManager windowManager = (WindowManager) activityRef.get().getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // FLAG_NOT_TOUCH_MODAL lets touches outside this window's bounds go to windows behind it,
        // and MATCH_PARENT in both directions makes the window cover the whole screen.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.RGBA_8888;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // The view is already marked attached when this check fails, and false is returned without
        // posting anything.
        if (null == windowManager) {
            return false;
        }
        // Adding the window is posted to the main thread. True means the request was queued, not
        // that the window is already visible.
        AppContext.runOnMainThread(new ShowWindowRunnable(this, windowManager, params));
        return true;
    }
}
