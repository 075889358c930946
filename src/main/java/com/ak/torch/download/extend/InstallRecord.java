package com.ak.torch.download.extend;

import com.ak.torch.base.model.AdData2;

/**
 * One install the client started: for which ad, how (mode 0 on its own when done, 1 from a click,
 * 2 from the notification, 3 from a reminder), the installer's result and whether the installed
 * app matches the download's MD5.
 */
public final class InstallRecord {
    private final int mode;
    private AdData2 ad;
    private final String md5;
    private int installResult;
    private int hashResult;

    private InstallRecord(int mode, AdData2 ad, String md5) {
        this.mode = mode;
        this.ad = ad;
        this.md5 = md5;
    }

    public static InstallRecord create(int mode, AdData2 ad, String md5) {
        return new InstallRecord(mode, ad, md5);
    }

    public final void bind(AdData2 ad) {
        this.ad = ad;
    }

    public final AdData2 getAd() {
        return ad;
    }

    public final String getMd5() {
        return md5;
    }

    public final int getMode() {
        return mode;
    }

    /**
     * 1 the system installer started, 2 handed to the app store, 3 not needed.
     */
    public final void setInstallResult(int installResult) {
        this.installResult = installResult;
    }

    public final int getInstallResult() {
        return installResult;
    }

    public final void setHashResult(int hashResult) {
        this.hashResult = hashResult;
    }

    public final int getHashResult() {
        return hashResult;
    }
}
