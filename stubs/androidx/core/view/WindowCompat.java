// Stand-in for androidx core's WindowCompat: hands on to the framework.
package androidx.core.view;

import android.view.Window;

public final class WindowCompat {
    private WindowCompat() {
    }

    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        // Always calls the API 30 method, unlike androidx, which falls back to system UI flags
        // below API 30.
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
