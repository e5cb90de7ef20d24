/*
 * Hosts the UI engine and ties it to the phone's calling features. Creation captures call
 * arguments from the launching intent, asks for phone permissions and starts LinkService. The
 * "ocean_phone" channel hands those arguments to the UI on its "launch" call, and later intents
 * are pushed through the same channel. The static current field points at this activity only while
 * it is resumed.
 */
package lk.oceancrm.ocean_phone;

import runtime.Checks;

import compat.ContextHelper;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import app.calls.CallState;

import channel.Client;
import channel.Handle;
import channel.JsonCodec;

import content.ServiceStarter;

import embedding.BaseActivity;
import embedding.Engine;

import java.io.IOException;
import java.util.Map;

import plugin.MethodChannel;

import core.Pair;

import collections.MapUtil;

import builders.PermissionList;

import support.Slot;

public final class MainActivity extends BaseActivity {
    /**
     * Set in onResume and cleared in onPause, so other code reads null whenever no instance is in
     * the foreground.
     */
    public static volatile MainActivity current;
    public MethodChannel _channel;
    /**
     * Holds the result of extractCallArgs for the launching intent until the UI's launch call
     * takes it.
     */
    public Object _pending;

    @Override
    public final void onPause() {
        current = null;
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        current = this;
    }

    public MainActivity() {
        super();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _pending = extractCallArgs(getIntent());
        requestPermissions(requiredPermissions(), 1);
        // The service is started right after the permission request, without waiting for the
        // user's answer.
        ServiceStarter.start(this, new Intent(this, LinkService.class));
    }

    /**
     * The UI's launch call gets the arguments this activity was started with, once. The calls
     * stream's active client is where finished calls are reported.
     */
    @Override
    protected final void configureChannels(Engine engine) {
        _channel = new MethodChannel(engine, "ocean_phone");
        _channel.setMethodCallHandler((method, args) -> {
            // Any other method name is answered with null.
            if (!method.equals("launch")) return null;
            Object pending = _pending;
            _pending = null;
            return pending;
        });
        new Slot(new Handle(engine, "calls", new JsonCodec()), client -> CallState.client = (Client) client);
    }

    /**
     * A call_id of 0 counts as absent, so null comes back only when there is no id and no
     * non-empty dial; call_id 0 with dial "123" gives {call_id: null, dial: "123"}.
     */
    public static Map extractCallArgs(Intent intent) {
        if (intent == null) return null;
        long id = intent.getLongExtra("call_id", 0L);
        String dial = intent.getStringExtra("dial");
        if (id == 0L && (dial == null || dial.length() == 0)) return null;
        return MapUtil.toMap(new Pair("call_id", id != 0L ? id : null), new Pair("dial", dial));
    }

    public static String[] requiredPermissions() {
        PermissionList perms = new PermissionList(10);
        perms.add("android.permission.READ_PHONE_STATE");
        perms.add("android.permission.READ_CALL_LOG");
        perms.add("android.permission.CALL_PHONE");
        // The notification permission is requested only on Android 13 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perms.add("android.permission.POST_NOTIFICATIONS");
        }
        // Freeze the list before converting it.
        perms.checkMutable();
        perms.readOnly = true;
        return (perms.length <= 0 ? PermissionList.EMPTY : perms).toArray(new String[0]);
    }

    /**
     * Keeps only digits and '+', so "(012) 345-6789" dials "0123456789"; returns false when
     * nothing is left or CALL_PHONE is not granted.
     */
    public final boolean dialNumber(String digits) throws IOException {
        StringBuilder clean = new StringBuilder();
        for (char ch : digits.toCharArray()) {
            if (Character.isDigit(ch) || ch == '+') {
                clean.append(ch);
            }
        }
        String number = clean.toString();
        if (number.length() == 0) return false;
        if (ContextHelper.checkPermission(this, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) return false;
        Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + number));
        startActivity(intent);
        return true;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Checks.notNullParam(intent, "intent");
        super.onNewIntent(intent);
        Map args = extractCallArgs(intent);
        // Intents arriving before configureChannels has run are not forwarded, and _pending is
        // left as it was.
        if (args != null && this._channel != null) {
            this._channel.invokeMethod("launch", args, null);
        }
    }
}
