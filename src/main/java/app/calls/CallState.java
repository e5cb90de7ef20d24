/*
 * Shared call status: a main-looper handler, the inCall flag the phone-state receiver keeps, and
 * the client CallEndedTask sends to.
 */
package app.calls;

import android.os.Handler;
import android.os.Looper;

import channel.Client;

public final class CallState {
    public static final CallState INSTANCE = new CallState();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static volatile boolean inCall = false;

    public static Client client = null;
}
