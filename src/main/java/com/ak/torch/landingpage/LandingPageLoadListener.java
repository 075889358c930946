/*
 * Runs once a landing page has finished loading: it stamps the page start time, then reports the
 * load and tells the ad's config, if the page has ad data.
 */
package com.ak.torch.landingpage;

import com.ak.torch.core.report.ReportBuilder;

final class LandingPageLoadListener implements LandingPageView.PageLoadCallback {
    private LandingPageWebViewClient client;

    LandingPageLoadListener(LandingPageWebViewClient client) {
        this.client = client;
    }

    @Override
    public final void onPageReady() {
        // The timestamp is set before the ad-data check, so pages without ad data still get a
        // start time.
        client.landingPage.pageStartTime = System.currentTimeMillis();
        if (client.landingPage.getAdData() == null) {
            return;
        }
        //落地页加载完毕
        new ReportBuilder(client.landingPage.getAdData().getAdInfo(), 93, 0, 0).track();
        client.landingPage.getAdData().getConfig().onLandingPageLoaded();
    }
}
