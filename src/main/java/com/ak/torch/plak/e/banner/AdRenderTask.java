/*
 * Runnable that BannerAdView's constructor posts; it creates the banner's child views, then binds
 * the ad, and prints any exception either step throws.
 */
package com.ak.torch.plak.e.banner;

final class AdRenderTask implements Runnable {

    private BannerAdView view;

    AdRenderTask(BannerAdView view) {
        this.view = view;
    }

    @Override
    public void run() {
        try {
            BannerAdView.initViews(view);
            BannerAdView.bindAd(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
