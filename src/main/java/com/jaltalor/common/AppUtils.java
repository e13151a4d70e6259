/*
 * Static helpers that all depend on one stored Application: setApplication must run first, because
 * the file, version and package helpers use the stored instance directly, while the preference
 * helpers check it and return defaults (0, empty string, false) or do nothing when it is unset.
 * Files live in the app's internal files directory, written whole and read back line by line.
 * Every preference helper uses the same private SharedPreferences file named after the package.
 * JSON parsing goes through Gson, optionally mapping lower_case_with_underscores keys onto the
 * matching Java field names.
 */
package com.jaltalor.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.StringDecoder;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public final class AppUtils {

    /**
     * Held statically, so every helper in this class shares it for the life of the process; a null
     * passed to setApplication only logs an error and keeps any earlier value.
     */
    private static Application application = null;

    public static void setApplication(Application a) {
        if (a == null)
            Log.e(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""));
        else
            application = a;
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * Uses Gson's default naming, so JSON keys must match the field names exactly.
     */
    public static <T> T fromJson(String value, Class<T> targetClass) {
        return fromJsonWithPolicy(value, targetClass, false);
    }

    /**
     * Null or empty input returns null without building a Gson; otherwise a new Gson is built on
     * every call, and malformed JSON surfaces as Gson's own exception.
     */
    public static <T> T fromJsonWithPolicy(String value, Class<T> targetClass, boolean useLowerCaseWithUnderscores) {
        T result = null;
        if (value != null && !value.isEmpty()) {
            GsonBuilder builder = new GsonBuilder();
            if (useLowerCaseWithUnderscores)
                builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
            Gson gson = builder.create();
            result = gson.fromJson(value, targetClass);
        }
        return result;
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values: 3 dp
        // at density 1.5 gives 4.5 + 0.5 = 5.0, cast to 5.
        return (int)(dp * density + 0.5f);
    }

    public static String getVersionName() {
        PackageManager packageManager = application.getPackageManager();
        // Stays empty when the package lookup fails, so that case returns "" rather than throwing.
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(application.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logException(e);
        }
        return versionName;
    }

    public static String getPackageName() {
        return application.getPackageName();
    }

    /**
     * Null or empty text returns early, so an existing file is never replaced by an empty one
     * here; FileWriter overwrites the previous content using the platform default charset, and IO
     * errors are logged, not thrown.
     */
    public static void writeFile(String serialized, String path) {
        if (TextUtils.isEmpty(serialized))
            return;
        try {
            File dir = application.getFilesDir();
            File file = new File(dir, path);
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
                writer.write(serialized);
                writer.flush();
            }
        } catch (IOException e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Returns null when the file is absent or reading fails; every line gets a newline appended,
     * so "abc" written without a trailing newline reads back as "abc\n".
     */
    public static String readFile(String path) {
        String serial = null;
        try {
            File dir = application.getFilesDir();
            File file = new File(dir, path);
            if (!file.exists())
                return serial;

            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    builder.append(line).append("\n");
                serial = builder.toString();
            }
        } catch (IOException e) {
            LogUtils.logException(e);
        }

        return serial;
    }

    /**
     * Empty text leaves the previous file untouched, because writeFile returns early.
     */
    public static void saveConfig(String text) {
        writeFile(text, StringDecoder.decode(new byte[]{}, ""));
    }

    /**
     * Null until something has been saved; otherwise the text carries the trailing newline added
     * by readFile.
     */
    public static String loadConfig() {
        return readFile(StringDecoder.decode(new byte[]{}, ""));
    }

    /**
     * As with saveConfig, empty text keeps the existing file.
     */
    public static void saveSessionData(String text) {
        writeFile(text, StringDecoder.decode(new byte[]{}, ""));
    }

    /**
     * Null when no session file exists yet.
     */
    public static String loadSessionData() {
        return readFile(StringDecoder.decode(new byte[]{}, ""));
    }

    /**
     * Read-modify-write starting from 0, so the first call for a key stores 1; apply() updates the
     * in-memory preferences at once and writes to disk in the background.
     */
    public static void incrementCounter(final String key) {
        if (application != null) {
            final SharedPreferences sharedPreferences = application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE);
            int counter = sharedPreferences.getInt(key, 0);
            ++counter;
            LogUtils.log(StringDecoder.decode(new byte[]{}, "") + key + StringDecoder.decode(new byte[]{}, "") + counter);
            sharedPreferences.edit().putInt(key, counter).apply();
        }
    }

    /**
     * 0 comes back both for a missing key and for an unset application, so callers cannot tell
     * either from a stored 0.
     */
    public static int getIntPref(final String key) {
        int result = 0;
        if (application != null) {
            final SharedPreferences sharedPreferences = application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE);
            result = sharedPreferences.getInt(key, 0);
        }
        return result;
    }

    /**
     * The empty default is returned both for a missing key and when no application is set.
     */
    public static String getStringPref(final String key) {
        String result = "";
        if (application != null) {
            final SharedPreferences sharedPreferences = application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE);
            result = sharedPreferences.getString(key, result);
        }
        return result;
    }

    /**
     * Does nothing if setApplication has not run.
     */
    public static void setStringPref(final String key, final String value) {
        if (application != null) {
            final SharedPreferences sharedPreferences = application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE);
            sharedPreferences.edit().putString(key, value).apply();
        }
    }

    /**
     * A missing key and an unset application both read as false.
     */
    public static boolean getBoolPref(final String key) {
        boolean result = false;
        if (application != null) {
            final SharedPreferences sharedPreferences = application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE);
            result = sharedPreferences.getBoolean(key, result);
        }
        return result;
    }

    /**
     * Silently skipped when no application is set.
     */
    public static void setBoolPref(final String key, final boolean value) {
        if (application != null) {
            final SharedPreferences sharedPreferences = application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE);
            sharedPreferences.edit().putBoolean(key, value).apply();
        }
    }
}
