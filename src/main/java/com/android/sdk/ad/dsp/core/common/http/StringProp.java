package com.android.sdk.ad.dsp.core.common.http;

import java.io.File;

public abstract class StringProp {

    public synchronized String read(String fileName) {
        return RandomAccessUtil.readString(new File(getFolder(), fileName));
    }

    public synchronized void write(String fileName, String str) {
        RandomAccessUtil.writeString(new File(getFolder(), fileName), str);
    }

    protected abstract File getFolder();

}
