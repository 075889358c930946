/*
 * Builds display entries from the configured app keys for the current device. getFilteredItems
 * walks the app keys from its AdConfigStore and turns each kept one into a DisplayConfig that
 * carries only the app key and platform id. Platform ids 4, 5, 7 and 10 are kept only when
 * matchesVendor finds that the device brand belongs to that id's vendor. Any other id is kept
 * without a brand check.
 */
package com.ak.torch.ad;

import com.velraria.base.utils.DeviceInfo;
import com.ak.torch.ad.config.AdConfigStore;
import com.ak.torch.ad.config.AppKeyConfig;
import com.ak.torch.base.model.DisplayConfig;
import com.ak.torch.core.provider.DisplayConfigProvider;

import java.util.ArrayList;
import java.util.List;

public final class VendorChannelFilter implements DisplayConfigProvider {
    private AdConfigStore configStore = new AdConfigStore();

    private static DisplayConfig createItem(AppKeyConfig appKeyConfig) {
        DisplayConfig item = new DisplayConfig();
        item.setAppKey(appKeyConfig.getAppKey());
        item.setPlatformId(appKeyConfig.getPlatformId());
        return item;
    }

    /**
     * Compares the device brand case-insensitively. Id 10 accepts either of two brands, and any id
     * outside the four listed returns false.
     */
    private static boolean matchesVendor(int platformId) {
        final String deviceBrand = DeviceInfo.getBrand();
        switch (platformId) {
            case 10:
                return deviceBrand.equalsIgnoreCase("HUAWEI") || deviceBrand.equalsIgnoreCase("HONOR");
            case 7:
                return deviceBrand.equalsIgnoreCase("vivo");
            case 5:
                return deviceBrand.equalsIgnoreCase("xiaomi");
            case 4:
                return deviceBrand.equalsIgnoreCase("OPPO");
            default:
                return false;
        }
    }

    @Override
    public final List<DisplayConfig> getFilteredItems() {
        List<DisplayConfig> result = new ArrayList<>();
        // For example, app keys with platform ids 4 and 3 on a device reporting brand "oppo" both
        // yield entries, but on a "vivo" device only the id-3 entry does.
        for (AppKeyConfig appKeyConfig : this.configStore.getAppKeys()) {
            switch (appKeyConfig.getPlatformId()) {
                case 4:
                    if (matchesVendor(4)) {
                        result.add(createItem(appKeyConfig));
                    }
                    break;
                case 5:
                    if (matchesVendor(5)) {
                        result.add(createItem(appKeyConfig));
                    }
                    break;
                case 7:
                    if (matchesVendor(7)) {
                        result.add(createItem(appKeyConfig));
                    }
                    break;
                case 10:
                    if (matchesVendor(10)) {
                        result.add(createItem(appKeyConfig));
                    }
                    break;
                default:
                    result.add(createItem(appKeyConfig));
                    break;
            }
        }
        return result;
    }
}
