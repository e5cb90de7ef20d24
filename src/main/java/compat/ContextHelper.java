package compat;

import android.content.Context;

public final class ContextHelper {
    private ContextHelper() {
    }

    /**
     * The server's base address that the UI stores at setup, "" until setup is done.
     */
    public static String serverAddress(Context context) {
        return context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).getString("flutter.server", "");
    }

    /** 0 (PERMISSION_GRANTED) when the app holds the permission. */
    public static int checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
