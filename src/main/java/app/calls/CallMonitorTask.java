/*
 * Runs one of three call jobs picked by mode. Mode 0, posted by PhoneStateReceiver 2.5 s after a
 * call goes idle, resubmits itself as mode 1 on the service executor. Mode 1 reads the newest
 * call-log row and, if that call ended within five minutes, posts it to the server, passes the
 * returned id and name to a CallEndedTask on the main looper and shows a notes notification. Any
 * other mode sends a throttled hello and, when no call is active, asks the server for a number to
 * dial.
 */
package app.calls;

import android.app.Notification;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.CallLog;

import api.Api;

import compat.ContextHelper;

import lk.oceancrm.ocean_phone.LinkService;

import notification.NotificationBuilder;

import org.json.JSONObject;

import runtime.Checks;

import text.Strings;

public final class CallMonitorTask implements Runnable {
    public final int mode;

    public final LinkService phone;

    public CallMonitorTask(LinkService phone, int mode) {
        this.mode = mode;
        this.phone = phone;
    }

    @Override
    public void run() {
        try {
            switch (mode) {
                case 0: {
                    // Moves the call-log query and network requests off the handler the receiver
                    // posted to.
                    phone.executor.execute(new CallMonitorTask(phone, 1));
                    return;
                }
                case 1: {
                    // Without call-log permission the job does nothing.
                    if (
                        ContextHelper.checkPermission(phone, "android.permission.READ_CALL_LOG") == PackageManager.PERMISSION_GRANTED
                    ) {
                        ContentResolver resolver = phone.getContentResolver();
                        String[] cols = {
                            CallLog.Calls.NUMBER,
                            CallLog.Calls.TYPE,
                            CallLog.Calls.DURATION,
                            CallLog.Calls.DATE
                        };
                        // Sorted newest first, so moveToFirst lands on the latest call; only that
                        // row is read.
                        Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI, cols, null, null, "date DESC");
                        if (cursor != null) {
                            try {
                                if (cursor.moveToFirst()) {
                                    String number = cursor.getString(0);
                                    if (number != null) {
                                        int type = cursor.getInt(1);
                                        long duration = cursor.getLong(2);
                                        long started = cursor.getLong(3);
                                        // started is in ms and duration in seconds, so the end
                                        // time is started + duration*1000: a call started 400 s
                                        // ago lasting 120 s ended 280000 ms ago and is reported,
                                        // one lasting 60 s ended 340000 ms ago and is skipped.
                                        long now = System.currentTimeMillis();
                                        // Only report a call that ended within the last five minutes
                                        if (now - started - duration * 1000L <= 300000L) {
                                            boolean outgoing = type == CallLog.Calls.OUTGOING_TYPE;
                                            // An outgoing call counts as answered only with a
                                            // nonzero duration; any other type counts only when
                                            // logged as incoming, so missed and rejected calls
                                            // give false.
                                            boolean answered = outgoing ? duration > 0 : type == CallLog.Calls.INCOMING_TYPE;
                                            // started is sent as whole seconds; duration already
                                            // is in seconds.
                                            JSONObject body = new JSONObject().put("number", number).put("direction", outgoing ? "out" : "in").put("started", started / 1000).put("duration", duration).put("answered", answered);
                                            JSONObject reply = Api.request(phone, "POST", "/api/phone/calls", body);
                                            if (reply != null) {
                                                long callId = reply.optLong("id");
                                                String who = reply.optString("who");
                                                Checks.notNull(who);
                                                // Both an empty who and the text "null", which
                                                // optString returns for a JSON null, mean no name,
                                                // so the number is used instead.
                                                if (who.length() <= 0 || who.equals("null")) who = null;
                                                String caller = who != null ? who : number;
                                                CallState.mainHandler.post(new CallEndedTask(callId, number, answered, caller));
                                                // A missed call from 0771234567 with no name gives
                                                // "Missed call from 0771234567".
                                                String title = answered ? "Add notes: what did " + caller + " want?" : "Missed call from " + caller;
                                                NotificationBuilder b = new NotificationBuilder(phone, "notes");
                                                b.notification.icon = android.R.drawable.ic_menu_edit;
                                                b.title = NotificationBuilder.clean(title);
                                                b.text = NotificationBuilder.clean("Tap to write it into Larkfield");
                                                b.priority = Notification.PRIORITY_HIGH;
                                                b.setFlag(Notification.FLAG_AUTO_CANCEL);
                                                // Tapping opens the intent for this call id with no
                                                // number.
                                                b.contentIntent = phone.intentFor(callId, null);
                                                Notification notification = b.build();
                                                Checks.notNullValue(notification, "build(...)");
                                                // The fixed id 3 lets the notes prompt for a newer
                                                // call replace the previous one.
                                                phone.notifications().notify(3, notification);
                                            }
                                        }
                                    }
                                }
                            } catch (Throwable th) {
                                // Closes the cursor with the failure attached and rethrows it; on
                                // success the close below runs instead.
                                try {
                                    throw th;
                                } finally {
                                    Api.closeSuppressed(cursor, th);
                                }
                            }
                            cursor.close();
                        }
                    }
                    return;
                }
                default: {
                    long now = System.currentTimeMillis();
                    // Throttles the hello: sent at t=0, a poll at 45 s skips it and one at 61 s
                    // sends again and resets the time.
                    if (now - phone.lastHelloMillis > 60000L) {
                        phone.lastHelloMillis = now;
                        JSONObject body = new JSONObject().put("device", Strings.sanitize(Build.MANUFACTURER + " " + Build.MODEL)).put("app_version", "1.0.0");
                        Api.request(phone, "POST", "/api/phone/hello", body);
                    }

                    // No dial is fetched while PhoneStateReceiver marks a call as ringing or
                    // off-hook.
                    if (!CallState.inCall) {
                        JSONObject pending = Api.request(phone, "GET", "/api/phone/pending", null);
                        if (pending != null) {
                            String dial = pending.optString("dial");
                            Checks.notNull(dial);
                            // Same empty or "null" handling as who in mode 1.
                            if (dial.length() <= 0 || dial.equals("null")) dial = null;
                            if (dial != null) {
                                // The two-argument IncomingCallTask runs in mode 1, which dials or
                                // offers a tap-to-dial notification.
                                phone.handler.post(new IncomingCallTask(dial, phone));
                            }
                        }
                    }
                    return;
                }
            }
        } catch (Exception e) {
            // sneakyThrow lets checked exceptions, such as JSONException from put, leave run()
            // without wrapping.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception unchanged from run()
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
