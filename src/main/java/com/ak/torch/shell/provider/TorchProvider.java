package com.ak.torch.shell.provider;

import android.support.v4.content.FileProvider;

/**
 * The client's file provider (authority "&lt;package&gt;.torchadsdkprovider"): it hands the
 * system installer the downloaded apps.
 */
public class TorchProvider extends FileProvider {
}
