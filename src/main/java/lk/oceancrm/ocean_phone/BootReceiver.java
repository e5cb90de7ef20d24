package lk.oceancrm.ocean_phone;

import runtime.Checks;

import compat.ContextHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import content.ServiceStarter;

/**
 * Starts LinkService when the device finishes booting,
 * if setup is done and a token is stored.
 */
public final class BootReceiver extends BroadcastReceiver {
    public BootReceiver() {
        super();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Checks.notNullParam(context, "ctx");
        Checks.notNullParam(intent, "intent");
        // Acts only on the boot broadcast, and only when ContextHelper.serverAddress returns a
        // non-empty value.
        if (Checks.equal(intent.getAction(), "android.intent.action.BOOT_COMPLETED")
                && ContextHelper.serverAddress(context).length() > 0) {
            // These file and key names must match where the token is written, or the boot start is
            // silently skipped.
            SharedPreferences prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
            String token = prefs.getString("flutter.token", "");
            // A missing token counts as empty.
            boolean signedIn = (token != null ? token : "").length() > 0;

            if (signedIn) {
                ServiceStarter.start(context, new Intent(context, LinkService.class));
            }
        }
    }
}
