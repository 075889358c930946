/*
 * Shows an image banner: a picture loaded from a local file by Picasso into a vertical main
 * layout, an optional white strip of title and description, and the base class's close view and
 * action button. Each child is registered with BannerMainView.setClickAdEvent, most pointing at
 * the main layout, so taps on the content go through the main view's click handling.
 * BannerMainView constructs it and adds it to its item layout. It runs updateViewSize before
 * calling updateView, which then copies the main view's width and height onto the image.
 */
package com.android.sdk.ad.dsp.core.banner;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.framework.utils.DrawUtils;
import com.android.sdk.ad.dsp.framework.utils.ViewUtils;
import com.squareup.picasso.Picasso;

import java.io.File;

// 图片类型广告
public class BannerImageView extends BaseBannerView {

    /**
     * Fixed view id set on the image view. It is public so it can be referenced outside this
     * class.
     */
    public final static int imageId = 143230244;

    private ImageView mBannerImageView;

    /**
     * Holds the path last passed to updateView. It stays empty until then.
     */
    public String imageLocalPath = "";

    private TextView mTitleTextView;

    private TextView mDescTextView;

    private LinearLayout mAdInfoLayout;

    private LinearLayout mAdMainLayout;

    public BannerImageView(BannerMainView mainView) {
        super(mainView);
        initView();
    }

    private void initView() {
        mAdMainLayout = new LinearLayout(getContext());
        mAdMainLayout.setOrientation( LinearLayout.VERTICAL );
        // The main layout is registered with a null second argument, while its children pass the
        // main layout itself.
        mBannerMainView.setClickAdEvent(mAdMainLayout, null,false);
        addView(mAdMainLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT) );

        mBannerImageView = new ImageView(getContext());
        mBannerImageView.setId(imageId);
        mBannerMainView.setClickAdEvent(mBannerImageView, mAdMainLayout, false);
        mAdMainLayout.addView(mBannerImageView);

        addView(mCloseView);

        createActionBtn(Color.parseColor("#FFEC1A"), Color.parseColor("#40000000"), Color.parseColor("#80000000"));

        addView(mTextBtnView);
    }

    /**
     * Built only on demand from updateView. Until then the text views and the info layout are
     * null, which is why onDestory checks each of them.
     */
    private void addAdInfoView(){
        int padding = DrawUtils.calculateWidth(getContext(), 10);
        mAdInfoLayout = new LinearLayout(getContext());
        // Horizontal padding is twice the vertical. For example, if calculateWidth returns 10, the
        // padding is 20, 10, 20, 10.
        mAdInfoLayout.setPadding(padding*2, padding, padding*2, padding);
        mAdInfoLayout.setBackgroundColor(Color.WHITE);
        mAdInfoLayout.setOrientation( LinearLayout.VERTICAL );
        mBannerMainView.setClickAdEvent(mAdInfoLayout, mAdMainLayout,false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        mAdInfoLayout.setLayoutParams( layoutParams );
        mAdMainLayout.addView(mAdInfoLayout);

        mTitleTextView = new TextView(getContext());
        mTitleTextView.setPadding( 0,0,0, padding/2 );
        mTitleTextView.setMaxLines(1);
        mBannerMainView.setClickAdEvent(mTitleTextView, mAdMainLayout, false);
        mTitleTextView.setTextColor( Color.parseColor("#787878") );
        // The title is sized in sp, while the description below goes through DrawUtils.setTextSize
        // with 31.
        mTitleTextView.setTextSize( TypedValue.COMPLEX_UNIT_SP, 17 );
        mAdInfoLayout.addView( mTitleTextView );

        mDescTextView = new TextView(getContext());
        mBannerMainView.setClickAdEvent(mDescTextView, mAdMainLayout, false);
        mDescTextView.setTextColor( Color.parseColor("#787878") );
        DrawUtils.setTextSize(mDescTextView, 31);
        mDescTextView.setMaxLines(1);
        mAdInfoLayout.addView( mDescTextView );
    }

    public void updateView(String imageLocalPath, ZZAdEntity adEntity) {
        if (mBannerImageView != null) {
            this.imageLocalPath = imageLocalPath;
            // The image is loaded asynchronously into the view. imageLocalPath must be non-null,
            // because the File constructor rejects null.
            Picasso.with(getContext()).load(new File(imageLocalPath)).into(mBannerImageView);
            if (mBannerMainView != null) {
                // LinearLayout params are used because the image is a child of the vertical main
                // layout.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mBannerMainView.getWidth(), mBannerMainView.getHeight());
                mBannerImageView.setLayoutParams(layoutParams);
            }
        }

        // 有 title 或 desc 时增加广告信息的展示
        if( adEntity.getDspType() == 4 && (!TextUtils.isEmpty(adEntity.getTitle()) || !TextUtils.isEmpty(adEntity.getDesc())) ){
            addAdInfoView();
            // With both texts, each goes to its own view. With only one, it is put in the larger
            // description view and the title view stays empty.
            if( !TextUtils.isEmpty(adEntity.getTitle()) && !TextUtils.isEmpty(adEntity.getDesc()) ){
                mTitleTextView.setText( adEntity.getTitle() );
                mDescTextView.setText( adEntity.getDesc() );
            }else{
                mDescTextView.setText( TextUtils.isEmpty(adEntity.getTitle()) ? adEntity.getDesc() : adEntity.getTitle() );
            }
        }

        // 更新按钮信息
        updateActionBtnView(adEntity);
    }

    @Override
    public void onDestory() {
        // Only views that were actually created are recycled and cleared. The info layout exists
        // only if updateView added it.
        super.onDestory();

        if (mBannerImageView != null) {
            ViewUtils.recycle(mBannerImageView);
            mBannerImageView = null;
        }
        if (mTitleTextView != null) {
            ViewUtils.recycle(mTitleTextView);
            mTitleTextView = null;
        }
        if (mDescTextView != null) {
            ViewUtils.recycle(mDescTextView);
            mDescTextView = null;
        }
        if (mAdInfoLayout != null) {
            ViewUtils.recycle(mAdInfoLayout);
            mAdInfoLayout = null;
        }
    }
}
