/*
 * Checks a fixed set of runtime permissions and asks for the missing ones at most once an hour.
 * requestPermissions clears the shared deniedPermissions list, lets checkAndAddPermission append
 * every permission not granted, and then uses a timestamp in the package-named preferences to
 * throttle the system dialog. It returns true only when none are missing on Android 6 or later,
 * and false below it. AppUtils.setApplication must have run first, since the preferences are read
 * before any version check.
 */
package com.jaltalor.common;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    static final String lastRequestKey = StringDecoder.decode(new byte[]{}, "");
    /**
     * Shared by all callers and only meaningful right after requestPermissions, which empties and
     * refills it.
     */
    static  List<String> deniedPermissions = new ArrayList<>();

    public static boolean requestPermissions(Activity activity, int requestCode) {
        long lastRequestMillis;
        SharedPreferences sharedPreferences =
                AppUtils.getApplication().getSharedPreferences(AppUtils.getApplication().getPackageName(), Context.MODE_PRIVATE);
        // 0 when no request was ever recorded, so the first check is never throttled.
        lastRequestMillis = sharedPreferences.getLong(lastRequestKey, 0);

        // < Android6 can return early, this routine is for Android6+
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;

        // Emptied first so that permissions found missing in an earlier call do not carry into
        // this request.
        deniedPermissions.clear();

        // 先判断有没有权限，没有就在申请中添加。
        checkAndAddPermission(activity, StringDecoder.decode(new byte[]{}, ""));

        // One permission is checked only below Android 10 (API 29).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            checkAndAddPermission(activity, StringDecoder.decode(new byte[]{}, ""));
             }

        checkAndAddPermission(activity, StringDecoder.decode(new byte[]{}, ""));

        checkAndAddPermission(activity, StringDecoder.decode(new byte[]{}, ""));

        checkAndAddPermission(activity, StringDecoder.decode(new byte[]{}, ""));
        checkAndAddPermission(activity, StringDecoder.decode(new byte[]{}, ""));
        checkAndAddPermission(activity, StringDecoder.decode(new byte[]{}, ""));

        if (!deniedPermissions.isEmpty()) {
            long millis = System.currentTimeMillis();
            long elapsed = millis - lastRequestMillis;
            // Throttle: a request 30 minutes ago gives elapsed 1,800,000 ms, under 3,600,000, so
            // no dialog is shown and false is returned.
            if (elapsed < 60 * 60 * 1000) //1 hour
            {
                return false;
            }
            // The time is saved before the dialog, so the hour counts from the request whatever
            // the user answers; the answer arrives later in the activity's permission callback
            // under requestCode, and this call still returns false.
            sharedPreferences.edit().putLong(lastRequestKey, System.currentTimeMillis()).apply();
            String[] permisArray = new String[deniedPermissions.size()];
            deniedPermissions.toArray(permisArray);

            activity.requestPermissions(permisArray, requestCode);
            return false;
        }

        // 已有，则不再申请。
        return true;
    }

    /**
     * Returns whether the permission is held (true below API 23) and adds a missing one to
     * deniedPermissions as a side effect; calling it twice for the same permission adds it twice.
     */
    public static boolean checkAndAddPermission(Activity activity, String permission) {

        boolean allow = true;

        // < Android6 can return true
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return allow;

        int permissionState = activity.checkSelfPermission(permission);
        // 先判断有没有权限，没有就在申请中添加。
        if (permissionState != PERMISSION_GRANTED) {
            deniedPermissions.add(permission);
            allow = false;
        }

        return allow;
    }
}
