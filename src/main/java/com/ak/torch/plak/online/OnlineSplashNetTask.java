/*
 * Background task doing the same online fetch; mode 0 queues it when no valid offline cache
 * exists.
 */
package com.ak.torch.plak.online;

import com.ak.async.task.NamedTask;
import com.ak.torch.core.net.AdFetcher;
import com.ak.torch.plak.request.AdRequest;

final class OnlineSplashNetTask extends NamedTask {

    private OnlineSplashLoader loader;

    OnlineSplashNetTask(OnlineSplashLoader loader, String name) {
        super(name, 1);
        this.loader = loader;
    }

    @Override
    public void run() {
        new AdFetcher(new AdRequest(loader.adRequest), new OnlineSplashCallback(loader)).fetch();
    }
}
