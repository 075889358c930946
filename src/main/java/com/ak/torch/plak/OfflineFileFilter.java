/*
 * Accepts an offline ad file only when its name carries a numeric expiry after its last underscore
 * that is still later than Clock.now(). Names with no underscore, or with text that does not parse
 * as a long, are rejected.
 */
package com.ak.torch.plak;

import com.velraria.base.utils.Clock;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 过滤离线广告数据文件
 */
final class OfflineFileFilter implements FilenameFilter {

    @Override
    public final boolean accept(File dir, String name) {
        if (name.contains("_") && name.endsWith("")) {
            try {
                // A non-numeric or out-of-range value makes parseLong throw, and the catch rejects
                // the file instead of failing the listing.
                String expireStr = name.substring(name.lastIndexOf("_") + 1, name.lastIndexOf(""));
                long offlineAdExpiry = Long.parseLong(expireStr);
                return offlineAdExpiry > Clock.now();
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
