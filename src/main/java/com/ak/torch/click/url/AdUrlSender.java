package com.ak.torch.click.url;

import com.ak.async.TaskExecutor;
import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.ak.base.net.HttpRequest;
import com.ak.base.net.HttpResponse;
import com.ak.base.net.HttpTask;
import com.ak.base.net.RequestCallback;
import com.ak.torch.base.model.AdData2;

import org.json.JSONObject;

import java.util.List;

/**
 * Calls the click links of an ad whose click goes through a third party, which answers the real
 * link: {"url": ..., "click_id": ...}. The first link's answer goes to the callback on the main
 * thread; the other links are only called.
 */
public final class AdUrlSender {

    public interface UrlCallback {
        void onSuccess(String url, String clickId);

        void onFailure();
    }

    private final AdData2 ad;
    private final List<String> urls;
    private UrlCallback callback;

    public AdUrlSender(AdData2 ad, List<String> urls) {
        this.ad = ad;
        this.urls = urls;
    }

    public final AdUrlSender setCallback(UrlCallback callback) {
        this.callback = callback;
        return this;
    }

    public final void send() {
        for (int i = 0; i < urls.size(); i++) {
            HttpTask task = new HttpTask(new HttpRequest(urls.get(i), null));
            if (i == 0) {
                task.setCallback(new RequestCallback() {
                    @Override
                    public void onStart(HttpResponse response) {
                    }

                    @Override
                    public void onResponse(int statusCode, byte[] body) {
                        JSONObject answer = null;
                        try {
                            answer = new JSONObject(new String(body));
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                        if (answer == null || answer.optString("url").isEmpty()) {
                            fail();
                            return;
                        }
                        final String url = answer.optString("url");
                        final String clickId = answer.optString("click_id");
                        ErrorLogger.log("click of " + ad.getAdInfo().getKey() + " answered " + url);
                        AppContext.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(url, clickId);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(HttpResponse response, int statusCode) {
                        fail();
                    }

                    @Override
                    public void onError(HttpResponse response, Throwable throwable, String message) {
                        fail();
                    }
                });
            }
            TaskExecutor.getInstance().execute(task);
        }
        if (urls.isEmpty()) {
            fail();
        }
    }

    private void fail() {
        AppContext.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }
}
