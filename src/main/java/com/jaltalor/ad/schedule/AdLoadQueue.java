/*
 * Runs ad slots one at a time from a deque. Each polled slot waits its priority as a delay, then
 * gets a loader chosen by its name, which is started with this queue's listener. That listener's
 * callbacks poll the next slot, so the running flag stays set from the first start until the deque
 * is found empty. A static map, shared by every instance, keeps the latest timing per slot name so
 * reward reloads that are too close together are skipped. Failed interstitials, and every sampled
 * interstitial request at the sampling interval, push a default slot to the head.
 */
package com.jaltalor.ad.schedule;

import com.StringDecoder;
import com.jaltalor.ad.AdEvent;
import com.jaltalor.ad.handler.DirectInterstitialAdHandler;
import com.jaltalor.ad.handler.RewardVideoAdHandler;
import com.jaltalor.ad.handler.ScaledNativeAdHandler;
import com.jaltalor.ad.loader.AdLoader;
import com.jaltalor.ad.loader.AnalysisAdLoader;
import com.jaltalor.ad.loader.InterstitialAdLoader;
import com.jaltalor.ad.loader.NullAdLoader;
import com.jaltalor.ad.loader.RewardAdLoader;
import com.jaltalor.ad.config.AdConfig;
import com.jaltalor.ad.config.AdSlot;
import com.jaltalor.ad.config.TimeRecord;
import com.jaltalor.ad.rotate.InterstitialSource;
import com.jaltalor.ad.rotate.NativeAdPool;
import com.jaltalor.ad.rotate.RewardVideoPool;
import com.jaltalor.ad.slot.NativeExpressAd;
import com.jaltalor.ad.slot.RewardVideoAd;
import com.jaltalor.common.LogUtils;
import com.jaltalor.adconfig.DataUpdater;
import com.jaltalor.lifecycle.AppLifecycle;
import com.jaltalor.lifecycle.TaskRunner;

import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdLoadQueue
{
    /**
     * Keyed by slot name and written in load before the loader starts, so isStale compares against
     * the most recent attempt, even from another queue instance.
     */
    private static final Map<String, TimeRecord> loadRecords = new ConcurrentHashMap<>();

    private final Deque<AdSlot> pending = new ConcurrentLinkedDeque<>();
    /**
     * True while a slot is delayed or loading; volatile so callbacks on other threads see the
     * reset made in processNext.
     */
    private volatile boolean running = false;
    private final AtomicInteger requestCount = new AtomicInteger();
    /**
     * The slot last handed to load; onLoaded stamps its expiresAt.
     */
    private AdSlot currentRequest;

    private final AppLifecycle.Listener foregroundListener = new AppLifecycle.Listener()
    {
        @Override
        public void onForeground()
        {
            AppLifecycle.removeListener(foregroundListener);
            processNext();
        }
    };

    private final AdLoader.Listener loadListener = new AdLoader.Listener()
    {
        @Override
        public void onLoaded(AdLoader loader)
        {
            LogUtils.info(StringDecoder.decode(new byte[]{}, "") + loader.adType + StringDecoder.decode(new byte[]{}, ""));
            if (currentRequest != null)
            {
                // Sets expiresAt to the moment loading finished, not to a later time.
                currentRequest.timing.expiresAt = System.currentTimeMillis();
            }
            processNext();
        }

        @Override
        public void onError(AdLoader loader, AdLoader.FailReason error)
        {
            LogUtils.warn(StringDecoder.decode(new byte[]{}, "") + loader.adType + StringDecoder.decode(new byte[]{}, "") + error);
            if (loader.adType == AdEvent.INTERSTITIAL)
            {
                // offerFirst puts the default slot ahead of everything already pending, so it runs
                // next.
                enqueueFirst(AdSlot.createDefault(StringDecoder.decode(new byte[]{}, "")));
            }
            processNext();
        }
    };

    /**
     * Example: record created at 10000 and slot created at 13000 differ by 3000; if the last load
     * was 2500 ms ago, both exceed 2000 and this returns true. A 1500 difference gives false
     * whatever the elapsed time.
     */
    private boolean isStale(AdSlot slot)
    {
        TimeRecord record = loadRecords.get(slot.name);

        LogUtils.debug(StringDecoder.decode(new byte[]{}, "") + record + StringDecoder.decode(new byte[]{}, "") + slot.timing);

        // Load again only if nothing was recorded, or both the creation time and the last load lie more than two seconds apart
        return record == null
                || Math.abs(record.createdAt - slot.timing.createdAt) > 2 * 1000L && System.currentTimeMillis() - record.updatedAt > 2 * 1000L;
    }

    private void countRequest(AdLoader loader)
    {
        // Only fresh (not cached) interstitial loaders in a sampled session are counted.
        if (loader.adType == AdEvent.INTERSTITIAL && !loader.cached && DataUpdater.AbTestConfig.isSampleHit())
        {
            requestCount.incrementAndGet();
            LogUtils.debug(StringDecoder.decode(new byte[]{}, "") + requestCount.get() + StringDecoder.decode(new byte[]{}, "") + DataUpdater.AbTestConfig.sampleInterval);
            // With sampleInterval 5, the 5th, 10th and 15th counted requests each push a default
            // slot to the head; an interval of zero makes the modulo throw ArithmeticException.
            if (requestCount.get() % DataUpdater.AbTestConfig.sampleInterval == 0)
            {
                enqueueFirst(AdSlot.createDefault(StringDecoder.decode(new byte[]{}, "")));
            }
        }
    }

    public void enqueue(AdSlot slot)
    {
        // If a chain is already running, the slot is picked up by a later processNext rather than
        // started here.
        pending.offerLast(slot);
        startIfIdle();
    }

    public void enqueueFirst(AdSlot slot)
    {
        pending.offerFirst(slot);
        startIfIdle();
    }

    public void enqueueAll(AdConfig config)
    {
        // Entries are appended to the tail in the order getEntries returns them.
        pending.addAll(config.getEntries());
        startIfIdle();
    }

    public void startIfIdle()
    {
        if (!running)
        {
            running = true;
            processNext();
        }
    }

    private void processNext()
    {
        final AdSlot current = pending.pollFirst();
        if (current != null)
        {
            LogUtils.debug(StringDecoder.decode(new byte[]{}, "") + current.key);
            // Slots with the decoded name skip the wait; all others are delayed by their priority
            // value.
            final int delay = StringDecoder.decode(new byte[]{}, "").equals(current.name) ? 0 : current.priority;
            // No further slot is polled until the loader reports loaded or error, so at most one
            // request is in flight per chain.
            TaskRunner.executeDelayed(()-> runRequest(current), delay);
        }
        else
        {
            LogUtils.debug(StringDecoder.decode(new byte[]{}, ""));
            running = false;
            // A slot enqueued after the empty poll but before running was cleared would otherwise
            // never start, so the deque is checked again.
            if (!pending.isEmpty())
            {
                startIfIdle();
            }
        }
    }

    private void runRequest(AdSlot slot)
    {
        load(slot);
    }

    /**
     * The listener must be attached and the timing recorded before start, or a fast callback or
     * isStale check would see stale state.
     */
    private void load(AdSlot slot)
    {
        AdLoader loader = createLoader(slot);
        countRequest(loader);
        loader.setListener(loadListener);
        slot.timing.updatedAt = System.currentTimeMillis();
        currentRequest = slot;
        loadRecords.put(slot.name, slot.timing);
        loader.start();
    }

    /**
     * Picks a loader by slot name: four names return a pool-backed loader only when their gate
     * passes, one always returns an interstitial loader, and any other name or failed gate falls
     * through to NullAdLoader.
     */
    public AdLoader createLoader(AdSlot slot)
    {
        String name = slot.name;
        if (name.equals(StringDecoder.decode(new byte[]{}, "")))
        {
            if (DataUpdater.AbTestConfig.isEnabled())
            {
                // takeReady can yield null; the event then gets the fallback suffix, and the null
                // ad is still passed to the loader.
                NativeExpressAd ad = NativeAdPool.getInstance().takeReady();
                AppLifecycle.trackEvent(StringDecoder.decode(new byte[]{}, "") + (ad == null ? StringDecoder.decode(new byte[]{}, "") : ad.getTypeName()));
                return new AnalysisAdLoader(ad, new ScaledNativeAdHandler());
            }
        }
        else if (name.equals(StringDecoder.decode(new byte[]{}, "")))
        {
            if (DataUpdater.AbTestConfig.isEnabled() && DataUpdater.AbTestConfig.isPreloadEnabled())
            {
                NativeExpressAd ad = NativeAdPool.getInstance().takeReady();
                AppLifecycle.trackEvent(StringDecoder.decode(new byte[]{}, "") + (ad == null ? StringDecoder.decode(new byte[]{}, "") : ad.getTypeName()));
                return new AnalysisAdLoader(ad, new ScaledNativeAdHandler());
            }
        }
        else if (name.equals(StringDecoder.decode(new byte[]{}, "")))
        {
            if (DataUpdater.AbTestConfig.isEnabled())
            {
                NativeExpressAd ad = NativeAdPool.getInstance().takeReady();
                AppLifecycle.trackEvent(StringDecoder.decode(new byte[]{}, "") + (ad == null ? StringDecoder.decode(new byte[]{}, "") : ad.getTypeName()));
                return new AnalysisAdLoader(ad, new ScaledNativeAdHandler(), true);
            }
        }
        else if (name.equals(StringDecoder.decode(new byte[]{}, "")))
        {
            // The reward branch is gated by timing, not by A/B config: a reload within two seconds
            // of the last one gets NullAdLoader.
            if (isStale(slot))
            {
                RewardVideoAd ad = RewardVideoPool.getInstance().takeReady();
                AppLifecycle.trackEvent(StringDecoder.decode(new byte[]{}, "") + (ad == null ? StringDecoder.decode(new byte[]{}, "") : ad.getTypeName()));
                return new RewardAdLoader(ad, new RewardVideoAdHandler(), true);
            }
        }
        else if (name.equals(StringDecoder.decode(new byte[]{}, "")))
        {
            AppLifecycle.trackEvent(StringDecoder.decode(new byte[]{}, ""));
            // This branch has no gate and creates a new ad instead of taking one from a pool.
            return new InterstitialAdLoader(InterstitialSource.getInstance().createAd(), new DirectInterstitialAdHandler());
        }

        return new NullAdLoader();
    }
}
