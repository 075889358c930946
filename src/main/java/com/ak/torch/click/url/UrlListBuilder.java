package com.ak.torch.click.url;

import android.graphics.Point;
import android.view.View;

import com.ak.torch.base.model.AdData2;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a click's details into click links: the view's size (__WIDTH__, __HEIGHT__), where the
 * finger went down (__DOWN_X__, __DOWN_Y__) and up (__UP_X__, __UP_Y__), -999 when unknown, and
 * the ad's key (__KEY__).
 */
public final class UrlListBuilder {

    private List<String> urls = new ArrayList<>();
    private String key = "";
    private int width = -999;
    private int height = -999;
    private Point up;
    private Point down;

    public final UrlListBuilder setUrls(List<String> urls) {
        this.urls = urls;
        return this;
    }

    public final UrlListBuilder withClickInfo(AdData2 ad, View view, Point up, Point down) {
        key = ad.getAdInfo().getKey();
        if (view != null) {
            width = view.getWidth();
            height = view.getHeight();
        }
        this.up = up;
        this.down = down;
        return this;
    }

    public final List<String> build() {
        List<String> links = new ArrayList<>();
        for (String url : urls) {
            links.add(url.replace("__WIDTH__", String.valueOf(width))
                    .replace("__HEIGHT__", String.valueOf(height))
                    .replace("__DOWN_X__", String.valueOf(down == null ? -999 : down.x))
                    .replace("__DOWN_Y__", String.valueOf(down == null ? -999 : down.y))
                    .replace("__UP_X__", String.valueOf(up == null ? -999 : up.x))
                    .replace("__UP_Y__", String.valueOf(up == null ? -999 : up.y))
                    .replace("__KEY__", key));
        }
        return links;
    }
}
