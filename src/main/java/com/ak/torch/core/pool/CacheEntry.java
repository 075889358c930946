package com.ak.torch.core.pool;

import com.ak.torch.base.model.AdData2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cached ads of one ad space, handed out in turn.
 */
public final class CacheEntry {

    private final List<AdData2> ads = new CopyOnWriteArrayList<>();
    private int next;

    public final List<AdData2> getAds() {
        return ads;
    }

    public final void add(AdData2 ad) {
        ads.add(ad);
    }

    public final void remove(AdData2 ad) {
        ads.remove(ad);
    }

    /**
     * The ad after the one handed out last; null when there is none.
     */
    public final synchronized AdData2 next() {
        if (ads.isEmpty()) {
            return null;
        }
        next = next % ads.size();
        return ads.get(next++);
    }

    @Override
    public final String toString() {
        return "CacheEntry{ads=" + ads.size() + ", next=" + next + "}";
    }
}
