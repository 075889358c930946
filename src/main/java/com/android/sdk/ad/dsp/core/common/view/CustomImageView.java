package com.android.sdk.ad.dsp.core.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * 展示本地(SD卡)图片文件的ImageView.
 */
public class CustomImageView extends ImageView {

	public CustomImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
	}

	/**
	 * 显示本地图片文件
	 */
	public void setImagePathForSD(String imagePath) {
		Bitmap bitmap = imagePath != null ? BitmapFactory.decodeFile(imagePath) : null;
		setImageBitmap(bitmap);
	}

	public void onDestroy() {
		setImageBitmap(null);
	}
}
