/*
 * Builds the intent that opens the reward ad's landing-page activity and starts it. It runs as a
 * Callable so RewardLauncher can submit it to ListenerHub. The ad's material JSON, its key and the
 * current orientation travel as extras. RewardVideoActivity reads the same "key" extra to find its
 * listener in ListenerRegistry.
 */
package com.ak.torch.core.loader.view.reward;

import android.content.Intent;
import android.view.WindowManager;

import com.ak.base.app.AppContext;
import com.velraria.base.utils.DisplayUtils;
import com.ak.torch.base.model.AdMaterial;

import java.util.concurrent.Callable;

final class LaunchTask implements Callable {
    private RewardLauncher launcher;

    LaunchTask(RewardLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final Object call() {
        AdMaterial adMaterial = new AdMaterial(launcher.ad.getContent());
        Intent intent = new Intent();
        intent.putExtra("type", 2);
        intent.putExtra("content", adMaterial.getJson(false).toString());
        intent.putExtra("key", launcher.ad.getKey());
        intent.putExtra("o", DisplayUtils.getOrientation());
        intent.setClassName(AppContext.getContext(), "com.ak.torch.shell.landingpage.TorchActivity");

        // Passes on the caller activity's window flags; when there is no activity it falls back to
        // FLAG_FULLSCREEN alone.
        if (launcher.activity != null) {
            intent.putExtra("WindowFlags", launcher.activity.getWindow().getAttributes().flags);
        } else {
            intent.putExtra("WindowFlags", WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called on the application
        // context, not on an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        AppContext.getContext().startActivity(intent);
        return null;
    }
}
