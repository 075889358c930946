package com.ak.torch.core.loader.nati;

import com.ak.torch.shell.base.TorchAdSpace;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Loads native (feed) ads for one or more ad spaces.
 */
public interface TorchNativeAdLoader {

    void loadAds();

    /**
     * @param sequence 0 first page, 1 earlier page, 2 next page; any other value sends none
     */
    void loadAds(int sequence);

    void destroy();

    TorchNativeAdLoader setExtras(HashMap extras);

    TorchNativeAdLoader setKeyWords(HashSet keyWords);

    TorchNativeAdLoader setRecomTagIds(HashSet ids);

    TorchNativeAdLoader setRecomApp(String appName, String packageName);

    TorchNativeAdLoader updateSpace(TorchAdSpace[] spaceIds);
}
