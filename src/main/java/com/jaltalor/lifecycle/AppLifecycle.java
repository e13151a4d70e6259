/*
 * Keeps process-wide app state: the current activity and view (held weakly), a count of started
 * activities, an active flag, and a set of listeners told about background, foreground, return and
 * activity-created events. An update check runs on TaskRunner's pool. When the checker is already
 * ready, or reports success while no ad config is loaded, an ad config fetch starts. The config
 * listener then writes three config fields into the application's data slots, passes the config to
 * the data, stats and reporting updaters, and starts the ad manager on a worker thread. init must
 * run first: it registers the activity callbacks and records the start time that getElapsedTime
 * measures from.
 */
package com.jaltalor.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.StringDecoder;
import com.jaltalor.ad.AdIdConstants;
import com.jaltalor.ad.AdManager;
import com.jaltalor.adconfig.AdConfig;
import com.jaltalor.adconfig.AdConfigListener;
import com.jaltalor.adconfig.AdConfigManager;
import com.jaltalor.adconfig.DataUpdater;
import com.jaltalor.adconfig.ResultCode;
import com.jaltalor.analysis.ActivationReporter;
import com.jaltalor.analysis.SlsUploader;
import com.jaltalor.analysis.StateReporter;
import com.jaltalor.stats.StatsUpdater;
import com.jaltalor.common.AppUtils;
import com.jaltalor.common.LogUtils;
import com.jaltalor.game.App;
import com.jaltalor.game.MainActivity;
import com.jaltalor.game.XActivity;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AppLifecycle {

    /**
     * Every method has an empty default, so implementers override only the events they need; each
     * runs on whatever thread calls the matching dispatch method.
     */
    public interface Listener {
        default void onBackground() {}
        default void onForeground() {}
        default void onReturn() {}
        default void onActivityChanged(Activity activity) {}
    }

    private static long startTime;
    private static boolean active;
    /**
     * Raised in onActivityStarted and lowered in onActivityStopped, so zero means no activity is
     * between onStart and onStop; it is static and unsynchronized, touched only from the lifecycle
     * callbacks.
     */
    private static int activityCount;
    /**
     * Stays -1 until the count first drops to zero, so the first start after launch can never
     * count as a return.
     */
    private static long stoppedAt = -1L;

    /**
     * The holder class is initialized on first call, once and thread-safely, and building the
     * instance also runs updateChecker.init.
     */
    private static AppLifecycle getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private static final AppLifecycle instance = new AppLifecycle();
    }

    /**
     * Both references start as wrappers around null, but the clear methods set the fields to null,
     * which is why every accessor checks for null first.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private WeakReference<View> currentView = new WeakReference<>(null);

    /**
     * A concurrent key set lets listeners be added or removed while a dispatch loop iterates,
     * without ConcurrentModificationException; adding an equal listener twice keeps one entry.
     */
    private final Set<Listener> listeners = ConcurrentHashMap.newKeySet();
    private final UpdateChecker updateChecker = new UpdateChecker(App.getApplication());

    private AppLifecycle() {
        updateChecker.init();
    }

    public static void setCurrentActivity(Activity activity) {
        if (getInstance().currentActivity != null) {
            getInstance().currentActivity.clear();
        }
        getInstance().currentActivity = new WeakReference<>(activity);
    }

    public static void clearCurrentActivity() {
        if (getInstance().currentActivity != null) {
            getInstance().currentActivity.clear();
            getInstance().currentActivity = null;
        }
    }

    /**
     * Gives null when nothing is set, the activity has been garbage-collected, or it is finishing,
     * so callers only ever get a live activity.
     */
    public static Activity getCurrentActivity() {
        Activity activity = getInstance().currentActivity != null
                ? getInstance().currentActivity.get() : null;
        return activity != null && !activity.isFinishing() ? activity : null;
    }

    public static void setCurrentView(View view) {
        if (getInstance().currentView != null) {
            getInstance().currentView.clear();
        }
        getInstance().currentView = new WeakReference<>(view);
    }

    public static View getCurrentView() {
        return getInstance().currentView != null ? getInstance().currentView.get() : null;
    }

    public static void clearCurrentView() {
        if (getInstance().currentView != null) {
            getInstance().currentView.clear();
            getInstance().currentView = null;
        }
    }

    /**
     * Runs the check on a pool thread, so the caller never blocks on it.
     */
    public static void checkForUpdate() {
        TaskRunner.execute(AppLifecycle::runUpdateCheck);
    }

    /**
     * The TaskRunner singleton is never rebuilt, so after this its pool stays shut down and later
     * execute calls are dropped by the caller-runs policy.
     */
    public static void shutdownUpdateChecker() {
        getInstance().updateChecker.shutdown();
        TaskRunner.shutdown();
    }

    /**
     * A ready checker skips straight to the config fetch; otherwise the check result decides
     * through updateListener.
     */
    private static void runUpdateCheck() {
        if (getInstance().updateChecker.isReady()) {
            startUpdate();
        } else {
            getInstance().updateChecker.check(updateListener);
        }
    }

    /**
     * onSuccess fetches only while no config is loaded, so a successful check never re-fetches a
     * config that is already present.
     */
    private final static UpdateChecker.UpdateListener updateListener = new UpdateChecker.UpdateListener() {
        @Override
        public void onFailure() {
            LogUtils.d(StringDecoder.decode(new byte[]{}, ""));
        }
        @Override
        public void onSuccess() {
            LogUtils.d(StringDecoder.decode(new byte[]{}, ""));
            if (!AdConfigManager.isConfigLoaded()) {
                TaskRunner.execute(AppLifecycle::startUpdate);
            }
        }
    };

    /**
     * The listener is registered before fetchConfig so a result delivered during the fetch call
     * still reaches it.
     */
    private static void startUpdate() {
        AdConfigManager.addListener(adConfigListener);
        AdConfigManager.fetchConfig();
    }

    /**
     * A loaded config is stored and spread but ads wait for onDataUpdated, while a changed config
     * goes through handleResponse, which also starts ads at once.
     */
    private final static AdConfigListener adConfigListener = new AdConfigListener() {
        @Override
        public void onConfigLoaded(AdConfig q) {
            LogUtils.d(StringDecoder.decode(new byte[]{}, ""));
            storeResponseData(q);
            notifyDataUpdated(q);
        }
        @Override
        public void onConfigChanged(AdConfig q) {
            LogUtils.i(StringDecoder.decode(new byte[]{}, ""));
            handleResponse(q);
        }
        @Override
        public void onError(ResultCode code, String message) {
            LogUtils.w(StringDecoder.decode(new byte[]{}, "") + code
                    + StringDecoder.decode(new byte[]{}, "") + message);
            // An error callback that carries SUCCESS only clears slot 100; any other code sets
            // slot 100 and reapplies the manager's current config in full.
            if (code == ResultCode.SUCCESS) {
                onResponseOk();
            } else {
                markState();
                handleResponse(AdConfigManager.getCurrentConfig());
            }
        }
        @Override
        public void onDataUpdated() {
            LogUtils.d(StringDecoder.decode(new byte[]{}, ""));
            showAds();
        }
    };

    private static void trackResponse(AdConfig q) {
        sendAnalytics(q);

    }

    /**
     * Needs a non-null config with non-null data, or these lines throw; after slots 301 to 303 are
     * written, slot 100 is set to 1 by a task posted to the main thread.
     */
    private static void storeResponseData(AdConfig q) {
        App.getApplication().setData(301, q.data.c11);
        App.getApplication().setData(302, q.data.c07);
        App.getApplication().setData(303, q.data.c13);
        markState();
    }

    /**
     * Reporting runs on a pool thread, while the data and stats updaters run synchronously on the
     * calling thread.
     */
    private static void notifyDataUpdated(AdConfig q) {
        TaskRunner.execute(() -> trackResponse(q));
        DataUpdater.update(q);
        StatsUpdater.update(q);
    }

    private static void sendAnalytics(AdConfig q) {
        StateReporter.applyConfig(q);
        SlsUploader.applyConfig(q);
        ActivationReporter.applyConfig(q);
    }

    /**
     * Same as the loaded path plus an immediate ad start, so the change and error paths do not
     * wait for onDataUpdated.
     */
    private static void handleResponse(AdConfig q) {
        storeResponseData(q);
        notifyDataUpdated(q);
        showAds();
    }


    private static void loadAds() {
        AdManager.getInstance().start(AdConfigManager.getAdData());
    }

    private static void showAds() {
        LogUtils.v(StringDecoder.decode(new byte[]{}, ""));
        TaskRunner.execute(AppLifecycle::loadAds);
    }

    /**
     * Slot 100 writes are posted to the main looper, so they run after the current main-thread
     * work and in the order they were posted.
     */
    private static void onResponseOk() {
        TaskRunner.postToMain(AppLifecycle::clearFlag100);
    }

    private static void clearFlag100() {
        App.getApplication().setData(100, -1);
    }

    private static void setFlag100() {
        App.getApplication().setData(100, 1);
    }

    private static void markState() {
        TaskRunner.postToMain(AppLifecycle::setFlag100);
    }

    /**
     * Requires a current config: code 300 sets slot 100 to -1 and any other code sets it to 1, for
     * example 200 gives 1.
     */
    public static void handleCode(){
        if (AdConfigManager.getCurrentConfig().code == 300) {
            onResponseOk();
        } else {
            markState();
        }
    }

    /**
     * Milliseconds since init; before init startTime is 0, so the result equals the current epoch
     * time.
     */
    public static long getElapsedTime() {
        return System.currentTimeMillis() - AppLifecycle.startTime;
    }

    public static boolean isActive() {
        return active;
    }

    public static void init() {
        AppLifecycle.startTime = System.currentTimeMillis();
        App.getApplication().registerActivityLifecycleCallbacks(activityCallbacks);
        AppUtils.incrementCounter(AdIdConstants.LAUNCH_COUNT_KEY);
    }
    public static void initSdks(){
        AdManager.getInstance().showWhenReady();
        StatsUpdater.init();
    }

    /**
     * Only sets the flag and starts the monitor; listeners hear about it separately through
     * notifyForeground, and nothing here enforces the order of the two calls.
     */
    public static void onForeground() {
        AppLifecycle.active = true;
        ActivityMonitor.start();
    }

    public static void notifyForeground() {
        dispatchForeground();
    }

    public static void notifyBackground() {
        dispatchBackground();
    }

    public static void enterBackground() {
        AppLifecycle.active = false;
        ActivityMonitor.stop();
    }


    /**
     * Listeners are cleared first so nothing is dispatched to them during teardown.
     */
    public static void destroy() {
        clearListeners();
        App.getApplication().unregisterActivityLifecycleCallbacks(activityCallbacks);
        clearCurrentActivity();

        shutdownUpdateChecker();
    }

    private final static Application.ActivityLifecycleCallbacks activityCallbacks = new ActivityCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            LogUtils.w(StringDecoder.decode(new byte[]{}, "") + activity.getClass().getName());
            dispatchActivityChanged(activity);
        }
        @Override
        public void onActivityStarted(Activity activity) {
            // The count is pre-incremented inside the log call so the check below sees the new
            // value; for example, if the last stop was at 10000 ms, a start at 16000 ms gives 6000
            // > 5000 and fires onReturn, but a start at 14000 ms, or a quick stop-then-start,
            // fires nothing.
            LogUtils.v(StringDecoder.decode(new byte[]{}, "") + activity.getClass().getName() + StringDecoder.decode(new byte[]{}, "") + (++activityCount));
            // Back in front after more than 5 seconds with no started activity
            if (activityCount == 1 && stoppedAt > 0 && System.currentTimeMillis() - stoppedAt > 5000) {
                dispatchReturn();
            }
        }
        @Override
        public void onActivityStopped(Activity activity) {
            LogUtils.v(StringDecoder.decode(new byte[]{}, "") + activity.getClass().getName() + StringDecoder.decode(new byte[]{}, "") + (--activityCount));
            // Only the drop to zero records the time, so stoppedAt marks when the last visible
            // activity stopped.
            if (activityCount == 0) {
                stoppedAt = System.currentTimeMillis();
            }
        }
    };

    public static void clearListeners() {
        getInstance().listeners.clear();
    }

    public static void addListener(Listener listener) {
        getInstance().listeners.add(listener);
        LogUtils.i(StringDecoder.decode(new byte[]{}, "") + getInstance().listeners.size());
    }

    public static void removeListener(Listener listener) {
        getInstance().listeners.remove(listener);
        LogUtils.i(StringDecoder.decode(new byte[]{}, "") + getInstance().listeners.size());
    }

    private static void dispatchActivityChanged(Activity activity) {
        for (Listener l : getInstance().listeners) l.onActivityChanged(activity);
    }

    private static void dispatchBackground() {
        for (Listener l : getInstance().listeners) l.onBackground();
    }

    private static void dispatchForeground() {
        for (Listener l : getInstance().listeners) l.onForeground();
    }

    private static void dispatchReturn() {
        for (Listener l : getInstance().listeners) l.onReturn();
    }


    /**
     * True while at least one activity is between onStart and onStop.
     */
    public static boolean hasActivities() {
        return activityCount > 0;
    }


    /**
     * Posts launchMain up to four times, at 200 ms (splash only), 500, 1000 and 1500 ms, and each
     * post is a separate startActivity call.
     */
    public static void scheduleStartup(boolean isSplash) {
        LogUtils.v(StringDecoder.decode(new byte[]{}, ""));
        if (isSplash) {
            TaskRunner.postToMainDelayed(AppLifecycle::launchMain, 200);
        }
        TaskRunner.postToMainDelayed(AppLifecycle::launchMain, 500);
        TaskRunner.postToMainDelayed(AppLifecycle::launchMain, 1000);
        TaskRunner.postToMainDelayed(AppLifecycle::launchMain, 1500);
    }

    private static void launchMain() {
        LogUtils.i(StringDecoder.decode(new byte[]{}, ""));
        Intent intent = new Intent(App.getApplication(), MainActivity.class);
        // NEW_TASK is needed because the intent is started from the application context, not from
        // an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getApplication().startActivity(intent);
    }

    /**
     * Throws NullPointerException when there is no live, non-finishing current activity.
     */
    public static void launchXActivity(){
        Objects.requireNonNull(getCurrentActivity()).startActivity(new Intent(App.getApplication(), XActivity.class));
    }

    public static void trackEvent(String event) {
    }

    public static void trackEventWithFlag(String event, boolean flag) {
    }
}
