package com.ak.torch.download.extend;

/**
 * An install to run once its notification has shown.
 */
interface InstallAction {
    void execute();
}
