/*
 * Unit checks for the common helpers: the RC4 cipher, AppUtils prefs, files, JSON and manifest
 * values, the hourly permission request, asset pixel loading, the network check and string-array
 * helpers. BLANK is passed as key, charset, permission or service name to show how each call
 * reacts to it.
 */
package com.jaltalor.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.StringDecoder;
import com.jaltalor.ad.AdIdConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.UnsupportedEncodingException;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * Decoded from an empty byte array with an empty key, and reused by several tests below.
     */
    static final String BLANK = StringDecoder.decode(new byte[]{}, "");

    /**
     * adCount is filled from the JSON key ad_count only when fromJsonWithPolicy is given true, as
     * the two asserts below show.
     */
    static class Reply { int adCount; }

    @Test
    public void rc4RoundTripAndKnownVector() throws Exception {
        Rc4Cipher.key = "a test key";
        // The round trip uses non-ASCII text, so the UTF-8 conversion on both sides is exercised.
        String coded = Rc4Cipher.encryptToBase64("Grüße 42", Rc4Cipher.key, "UTF-8");
        assertEquals("Grüße 42", Rc4Cipher.decryptFromBase64(coded, Rc4Cipher.key, "UTF-8"));
        StringBuilder hex = new StringBuilder();
        // The hex must match the common RC4 vector for key "Key" and text "Plaintext", which ties
        // encryptBytes to plain RC4 with no extra mixing.
        for (byte b : Rc4Cipher.encryptBytes("Plaintext", "Key", "UTF-8")) hex.append(String.format("%02X", b));
        assertEquals("BBF316E8D940AF0AD3", hex.toString());
    }

    @Test
    public void blankKeyOrCharsetStopsCipher() throws Exception {
        // A blank key throws NullPointerException. A blank charset still encrypts, but decrypting
        // with it throws UnsupportedEncodingException.
        assertThrows(NullPointerException.class, () -> Rc4Cipher.encryptToBase64("x", BLANK, "UTF-8"));
        String coded = Rc4Cipher.encryptToBase64("x", "Key", BLANK);
        assertThrows(UnsupportedEncodingException.class, () -> Rc4Cipher.decryptFromBase64(coded, "Key", BLANK));
    }

    @Config(qualifiers = "xhdpi")
    @Test
    public void appUtilsPrefsFilesJsonAndManifest() {
        Application app = RuntimeEnvironment.getApplication();
        // The launch counter is already 1 when the test body starts, before any call here touches
        // it.
        assertEquals(1, AppUtils.getIntPref(AdIdConstants.LAUNCH_COUNT_KEY));
        // incrementCounter starts from 0 for an unknown key, so two calls give 2.
        AppUtils.incrementCounter("runs");
        AppUtils.incrementCounter("runs");
        assertEquals(2, AppUtils.getIntPref("runs"));
        AppUtils.setStringPref("s", "v");
        AppUtils.setBoolPref("b", true);
        assertEquals("v", AppUtils.getStringPref("s"));
        assertTrue(AppUtils.getBoolPref("b"));
        // A missing string pref reads as empty, not null.
        assertEquals("", AppUtils.getStringPref("none"));

        AppUtils.writeFile("a\nb", "t.txt");
        // readFile returns each line followed by a newline, so the text gains a trailing one; a
        // missing file gives null.
        assertEquals("a\nb\n", AppUtils.readFile("t.txt"));
        assertNull(AppUtils.readFile("missing.txt"));

        assertEquals(3, AppUtils.fromJsonWithPolicy("{\"ad_count\":3}", Reply.class, true).adCount);
        assertEquals(0, AppUtils.fromJson("{\"ad_count\":3}", Reply.class).adCount);
        // Empty JSON text gives null rather than an empty object.
        assertNull(AppUtils.fromJson("", Reply.class));

        assertEquals("1.0", AppUtils.getVersionName());
        assertEquals("com.jaltalor.game", AppUtils.getPackageName());
        // xhdpi has density 2, so 10 dp becomes 20 px.
        assertEquals(20, AppUtils.dpToPx(app, 10));
    }

    @Test
    public void blankKeyHoldingStartCounterStopsPermissionRequest() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // requestPermissions throws ClassCastException before asking for anything. The next test
        // clears the prefs first to get past this.
        assertThrows(ClassCastException.class, () -> PermissionUtils.requestPermissions(a, 7));
        assertNull(shadowOf(a).getLastRequestedPermission());
    }

    @Test
    public void permissionRequestAtMostOnceAnHourAfterPrefCleared() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
        // Clearing the prefs named after the package removes both the value that made the previous
        // test throw and any last-request time.
        prefs.edit().clear().commit();
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The first call asks for six permissions with request code 7 and returns false, since
        // none is granted yet.
        assertFalse(PermissionUtils.requestPermissions(a, 7));
        assertEquals(7, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(6, shadowOf(a).getLastRequestedPermission().requestedPermissions.length);

        Activity b = Robolectric.buildActivity(Activity.class).setup().get();
        // Within the hour, a second activity gets no request at all.
        assertFalse(PermissionUtils.requestPermissions(b, 7));
        assertNull(shadowOf(b).getLastRequestedPermission());

        // Backdating the last request by 61 minutes lets the next call through with its own
        // request code.
        prefs.edit().putLong(PermissionUtils.lastRequestKey, System.currentTimeMillis() - 61 * 60 * 1000).commit();
        assertFalse(PermissionUtils.requestPermissions(b, 8));
        assertEquals(8, shadowOf(b).getLastRequestedPermission().requestCode);

        // Once BLANK is granted, the call returns true and asks for nothing.
        shadowOf(app).grantPermissions(BLANK);
        Activity c = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(PermissionUtils.requestPermissions(c, 9));
        assertNull(shadowOf(c).getLastRequestedPermission());
    }

    @Test
    public void loadPixelsOfShippedAssetAndZeroWhenMissing() {
        Application app = RuntimeEnvironment.getApplication();
        // The four pixels read back as ARGB ints: red, green, blue, white. An unreadable asset
        // gives a one-element zero array.
        assertArrayEquals(new int[]{0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF},
                BitmapPixels.loadPixels(app, "pixels.png"));
        assertArrayEquals(new int[]{0}, BitmapPixels.loadPixels(app, "missing.png"));
    }

    @Test
    public void blankServiceNameStopsNetworkCheck() {
        Application app = RuntimeEnvironment.getApplication();
        // getSystemService returns null for BLANK, and isNetworkConnected then throws
        // NullPointerException.
        assertNull(app.getSystemService(BLANK));
        assertThrows(NullPointerException.class, () -> NetworkUtils.isNetworkConnected(app));
    }

    @Test
    public void stringArraysCopyAndJoinWithBlankSeparators() {
        String[] a = {"a", "b"};
        String[] copy = StringArrays.copyArray(a);
        assertArrayEquals(a, copy);
        assertNotSame(a, copy);
        // copyArray returns a new array, or an empty one for null. formatArray joins with blank
        // separators, giving "ab" here and "" for empty or null input.
        assertEquals(0, StringArrays.copyArray(null).length);
        assertEquals("ab", StringArrays.formatArray(a));
        assertEquals("", StringArrays.formatArray(new String[0]));
        assertEquals("", StringArrays.formatArray(null));
    }
}
