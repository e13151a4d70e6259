/*
 * Keeps a pool of preloaded ads of type T, fed by keys from the inherited RotatingPool rotation.
 * setItems releases and clears pooled ads, resets the pending count and schedules prefetch after
 * startDelay seconds. prefetch and takeReady call scheduleRefill, which runs topUpIfNeeded on
 * TaskRunner. That step counts pooled plus pending ads and asks getItem for the shortfall up to
 * maxSize. getItem spaces requests at least refillIntervalSec apart through lastRefillTime, and
 * each request ends in fillItem, whose load callbacks add the ad to the pool and decrement
 * pendingCount.
 */
package com.jaltalor.ad.rotate;

import com.StringDecoder;
import com.jaltalor.ad.slot.BaseAd;
import com.jaltalor.common.LogUtils;
import com.jaltalor.lifecycle.TaskRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 广告池
 * @param <T> 广告类型
 */
public abstract class AdPool<T extends BaseAd> extends RotatingPool {

    /**
     * Upper bound on pooled plus pending ads, checked both when planning and when running each
     * request.
     */
    private final int maxSize;
    /**
     * acquire hands out an item that is already ready only while more than this many are pooled.
     */
    private final int minSize;
    private final int startDelay;
    /**
     * Minimum spacing, in seconds, between successive scheduled requests.
     */
    private final int refillIntervalSec;

    /**
     * CopyOnWriteArrayList lets load callbacks add items from other threads without itemLock while
     * takers iterate and remove under it.
     */
    private final List<T> items = new CopyOnWriteArrayList<>();
    /**
     * Requests scheduled but not yet finished; getItem increments it and both load callbacks
     * decrement it.
     */
    private final AtomicInteger pendingCount = new AtomicInteger();
    /**
     * Epoch seconds of the latest reserved request time; it starts at 0, so the first request can
     * run at once.
     */
    private final AtomicLong lastRefillTime = new AtomicLong();

    /**
     * Serializes topUpIfNeeded so two concurrent top-ups do not both request the same shortfall.
     */
    private final Lock refillLock = new ReentrantLock();
    private final Lock itemLock = new ReentrantLock();

    protected AdPool(String sourceName, int maxSize, int minSize, int startDelay, int intervalSec) {
        super(sourceName);
        this.maxSize = maxSize;
        this.minSize = minSize;
        this.startDelay = startDelay;
        this.refillIntervalSec = intervalSec;
    }

    /**
     * 设置广告源列表
     * @param items 广告源列表
     */
    @Override
    public void setItems(String[] items) {
        super.setItems(items);// 更新广告源列表
        for (T item : this.items) {
            // Old ads are released before the list is cleared, because clearing drops the only
            // references the pool holds.
            item.release();
        }
        this.items.clear();// 清空广告池
        this.pendingCount.set(0);// 重置请求数量
        TaskRunner.executeDelayedSeconds(this::prefetch, this.startDelay);
    }

    /**
     * 获取广告池大小
     * @return 广告池大小
     */
    public int size() {
        return this.items.size();
    }

    /**
     * 预加载广告
     * <ul>
     *     <li>初始化</li>
     *     <li>执行维护动作</li>
     * </ul>
     */
    public void prefetch() {
        scheduleRefill();
    }

    /**
     * 获取广告（并不保证广告已加载）
     * @return 广告
     */
    public T acquire() {
        // Prefers ads that are not yet ready, at any pool size. Otherwise it takes the first ad
        // only above minSize: with minSize 1, two ready ads give the first one and a single ready
        // ad gives null.
        LogUtils.debug(this.name + StringDecoder.decode(new byte[]{}, "") + this.items.size());
        try {
            this.itemLock.lock();
            // 优先寻找未加载的广告
            for (int i = 0; i < this.items.size(); i++) {
                if (!isReady(this.items.get(i))) {
                    return this.items.remove(i);
                }
            }
            // 如果没有未加载的广告，且数量超过最小值，则取出第一个广告
            return this.items.size() > this.minSize ? this.items.remove(0) : null;
        } finally {
            this.itemLock.unlock();
        }
    }

    /**
     * 获取广告（保证获取的广告已加载）
     * @return 广告
     */
    public T takeReady() {
        LogUtils.debug(this.name + StringDecoder.decode(new byte[]{}, "") + this.items.size());
        try {
            this.itemLock.lock();
            // 寻找已加载的广告
            T item = null;
            for (int i = 0; i < this.items.size(); i++) {
                // Removes and returns the first ready ad, leaving ads that are not ready in place;
                // item stays null if none is ready.
                if (isReady(this.items.get(i))) {
                    item = this.items.remove(i);
                    break;
                }
            }
            // Runs even when nothing was taken, so each takeReady call also tries to top the pool
            // up.
            scheduleRefill();
            return item;
        } finally {
            this.itemLock.unlock();
        }
    }

    /**
     * 尝试按需填充广告池
     */
    private void scheduleRefill() {
        LogUtils.debug(this.name + StringDecoder.decode(new byte[]{}, "") + isEmpty());
        // Refill is requested only when the inherited isEmpty check is false.
        if (!isEmpty()) {
            TaskRunner.execute(this::topUpIfNeeded);
        }
    }

    /**
     * 填充广告池至最大容量
     */
    private void topUpIfNeeded() {
        this.refillLock.lock();
        try {
            // Pooled plus pending, not the shortfall: with maxSize 5, 2 pooled and 1 pending this
            // is 3, so getItem(2) is called.
            int needed = this.items.size() + this.pendingCount.get();
            LogUtils.debug(this.name + StringDecoder.decode(new byte[]{}, "") + needed);
            if (needed >= this.maxSize) {
                LogUtils.debug(this.name + StringDecoder.decode(new byte[]{}, "") + this.items.size() + StringDecoder.decode(new byte[]{}, "") + this.pendingCount.get());
            } else {
                getItem(this.maxSize - needed);
            }
        } finally {
            this.refillLock.unlock();
        }
    }

    /**
     * 获取广告
     * @param count 计划广告数量
     */
    private void getItem(int count) {
        // Seconds, the same unit as lastRefillTime and refillIntervalSec.
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < count; i++) {
            long nextAttemptTime;
            int waitTime;
            // With an interval of 10 and lastRefillTime 100: at now 105 the first request waits 5
            // without advancing lastRefillTime, and the second gets 115 and waits 10. At now 120
            // the first request runs at once and sets 120, then the others get 130 and 140.
            if (i == 0) {
                nextAttemptTime = this.lastRefillTime.get() + this.refillIntervalSec;
                if (now >= nextAttemptTime) {
                    nextAttemptTime = now;
                    waitTime = 0;
                    this.lastRefillTime.set(nextAttemptTime);
                } else {
                    waitTime = (int)(nextAttemptTime - now);
                }
            } else {
                // updateAndGet reserves each later time slot atomically, so concurrent callers
                // never share a slot.
                nextAttemptTime = this.lastRefillTime.updateAndGet((prev) -> 
                    Math.max(prev, now) + this.refillIntervalSec
                );
                waitTime = (int)(nextAttemptTime - now);
            }
            LogUtils.debug(this.name + StringDecoder.decode(new byte[]{}, "") + nextAttemptTime + StringDecoder.decode(new byte[]{}, "") + waitTime);
            // 请求广告
            if (waitTime == 0) {
                // The count is incremented right after scheduling, so a run of topUpIfNeeded that
                // overlaps sees this request as pending.
                TaskRunner.execute(this::fillOneIfNeeded);
            } else {
                TaskRunner.executeDelayedSeconds(this::fillOneIfNeeded, waitTime);
            }
            // 更新计划广告数量
            this.pendingCount.incrementAndGet();
        }
    }

    /**
     * 填充广告池
     */
    private void fillOneIfNeeded() {
        // A load is skipped with a warning when isEmpty is true. Because this request is already
        // counted in pendingCount, a total equal to maxSize still loads, while a larger total
        // skips without loading.
        if (isEmpty()) {
            LogUtils.warn(this.name + StringDecoder.decode(new byte[]{}, ""));
        } else if (this.pendingCount.get() + this.items.size() <= this.maxSize) {
            LogUtils.debug(this.name + StringDecoder.decode(new byte[]{}, "") + this.pendingCount.get());
            fillItem();
        }
    }

    /**
     * Builds a fresh ad for one rotation key; the pool installs its callback and starts the load.
     */
    protected abstract T createItem(String key);
    /**
     * Decides whether a loaded ad enters the pool or is destroyed.
     */
    protected abstract boolean canPool(T item);
    /**
     * Separates loaded from unloaded ads for acquire and takeReady.
     */
    protected abstract boolean isReady(T item);

    /**
     * 填充广告
     */
    private void fillItem() {
        // Each fill advances the inherited rotation by one key.
        String key = next();
        LogUtils.debug(this.name + StringDecoder.decode(new byte[]{}, "") + key);
        T item = createItem(key);
        item.setCallback(new BaseAd.ItemCallback() {
            @Override
            public void onLoaded(String adId) {
                LogUtils.info(name + StringDecoder.decode(new byte[]{}, "") + items.size() + StringDecoder.decode(new byte[]{}, "") + item);
                if (canPool(item)) {
                    // The ad is added before pendingCount is decremented, so pooled plus pending
                    // may briefly count it twice but never misses it.
                    items.add(item);
                } else {
                    item.destroy();
                }
                pendingCount.decrementAndGet();
            }

            @Override
            public void onLoadFailed(String adId) {
                LogUtils.warn(name + StringDecoder.decode(new byte[]{}, "") + adId + StringDecoder.decode(new byte[]{}, "") + items.size());
                // A failed ad is never pooled; its pending slot is freed and the ad destroyed.
                pendingCount.decrementAndGet();
                item.destroy();
            }
        });
        // The load starts only after the callback is set, so neither outcome is reported before a
        // listener exists.
        item.load();
    }

}
