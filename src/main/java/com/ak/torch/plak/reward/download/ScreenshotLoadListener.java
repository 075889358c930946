package com.ak.torch.plak.reward.download;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ak.base.image.ImageWorker;

/**
 * Gives a loaded screenshot its own width at the row's height, and hides one that failed.
 */
final class ScreenshotLoadListener implements ImageWorker.OnImageLoadedListener {

    private ImageView imageView;

    ScreenshotLoadListener(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final void onImageLoaded(Bitmap bitmap, boolean success) {
        if (!success || bitmap == null || bitmap.getHeight() == 0) {
            imageView.setVisibility(View.GONE);
            return;
        }
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = params.height * bitmap.getWidth() / bitmap.getHeight();
        imageView.setLayoutParams(params);
    }
}
