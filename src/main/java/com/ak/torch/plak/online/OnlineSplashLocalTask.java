/*
 * Background task that fetches the splash online and routes the results through a new
 * OnlineSplashCallback; mode 0 runs it when the cached offline result failed.
 */
package com.ak.torch.plak.online;

import com.ak.async.task.NamedTask;
import com.ak.torch.core.net.AdFetcher;
import com.ak.torch.plak.request.AdRequest;

final class OnlineSplashLocalTask extends NamedTask {

    private OnlineSplashLoader loader;

    OnlineSplashLocalTask(OnlineSplashLoader loader, String name) {
        super(name, 1);
        this.loader = loader;
    }

    @Override
    public void run() {
        new AdFetcher(new AdRequest(loader.adRequest), new OnlineSplashCallback(loader)).fetch();
    }
}
