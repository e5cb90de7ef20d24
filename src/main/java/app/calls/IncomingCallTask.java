/*
 * Runs one of three jobs picked by mode. Mode 0 looks up a ringing number on the server and shows
 * a high-priority call notification with the first match's name, detail and facts; mode 1, which
 * the two-argument constructor always selects, dials a number through the current MainActivity or
 * shows a tap-to-dial notification; any other mode hands a Typeface to a FontCallback. The fields
 * service and value are cast to whatever type each mode needs.
 */
package app.calls;

import android.app.Notification;
import android.graphics.Typeface;

import api.Api;

import collections.Joiner;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import lk.oceancrm.ocean_phone.LinkService;
import lk.oceancrm.ocean_phone.MainActivity;

import notification.NotificationBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import runtime.Checks;

import support.TextStyle;

import widget.FontCallback;

public final class IncomingCallTask implements Runnable {
    public final int mode;

    public final Object service;

    public final Object value;

    public IncomingCallTask(String number, LinkService phone) {
        this.mode = 1;
        this.value = number;
        this.service = phone;
    }

    public IncomingCallTask(int mode, Object service, Object value) {
        this.mode = mode;
        this.service = service;
        this.value = value;
    }

    @Override
    public void run() {
        try {
            switch (mode) {
                case 0: {
                    LinkService phone = (LinkService) service;
                    String number = (String) value;
                    // URLEncoder uses form encoding, so "+94 77" becomes "%2B94+77" in the query.
                    JSONObject data = Api.request(phone, "GET", "/api/phone/lookup?number=" + URLEncoder.encode(number, "UTF-8"), null);
                    JSONArray matches = null;
                    if (data != null) {
                        matches = data.optJSONArray("matches");
                    }
                    // Only the first match is used; an empty or missing array gives no match.
                    JSONObject match = matches != null ? matches.optJSONObject(0) : null;
                    String who = match != null && !match.isNull("name") ? match.optString("name") : null;
                    // optString gives "" for a missing name, and a JSON null name is skipped. An
                    // empty name is treated as absent, so the number is shown instead.
                    if (who == null || who.length() <= 0) {
                        who = null;
                    }
                    if (who == null) {
                        who = number;
                    }
                    // lines collects the detail first and then each fact in array order; the first
                    // line becomes the collapsed text and all of them the expanded text.
                    List lines = new ArrayList();
                    if (match != null) {
                        String detail = match.isNull("detail") ? "" : match.optString("detail");
                        // A missing or JSON null detail becomes "", so this check holds even without
                        // a detail.
                        Checks.notNull(detail);
                        if (detail.length() <= 0) {
                            detail = null;
                        }
                        if (detail != null) {
                            lines.add(detail);
                        }
                        JSONArray facts = match.optJSONArray("facts");
                        int count = facts != null ? facts.length() : 0;
                        for (int index = 0; index < count; index += 1) {
                            Checks.notNull(facts);
                            String fact = facts.optString(index);
                            Checks.notNullValue(fact, "optString(...)");
                            lines.add(fact);
                        }
                    } else if (data != null) {
                        // When the server replied but found no match, one fixed not-found line is
                        // shown; with no reply at all, lines stays empty.
                        lines.add("Not in Larkfield");
                    }
                    NotificationBuilder b = new NotificationBuilder(phone, "ringing");
                    b.notification.icon = android.R.drawable.sym_call_incoming;
                    b.title = NotificationBuilder.clean(who);
                    String firstLine = lines.isEmpty() ? null : (String) lines.get(0);
                    // With no lines the number is shown under the name, which is itself the number
                    // when no name was found.
                    b.text = NotificationBuilder.clean(firstLine != null ? firstLine : number);
                    TextStyle style = new TextStyle(24, false);
                    style.text = NotificationBuilder.clean(Joiner.join(lines, "\n", null, null, null, 62));
                    b.setStyle(style);
                    b.priority = Notification.PRIORITY_MAX;
                    b.channelId = "call";
                    b.setFlag(Notification.FLAG_AUTO_CANCEL);
                    Notification notification = b.build();
                    Checks.notNullValue(notification, "build(...)");
                    // Id 2 is cancelled by PhoneStateReceiver when the phone goes idle, and a
                    // newer ringing call replaces it.
                    phone.notifications().notify(2, notification);
                    return;
                }
                case 1: {
                    String number = (String) value;
                    LinkService phone = (LinkService) service;
                    // When an activity is current the number goes straight to its dialNumber
                    // method; otherwise the user is asked by notification.
                    MainActivity main = MainActivity.current;
                    if (main != null) {
                        main.dialNumber(number);
                    } else {
                        NotificationBuilder b = new NotificationBuilder(phone, "dial");
                        b.notification.icon = android.R.drawable.sym_call_outgoing;
                        b.title = NotificationBuilder.clean("Call " + number);
                        b.text = NotificationBuilder.clean("From Larkfield. Tap to dial.");
                        b.priority = Notification.PRIORITY_MAX;
                        b.channelId = "call";
                        b.setFlag(Notification.FLAG_AUTO_CANCEL);
                        // Removed after 120000 ms, that is two minutes, if not tapped.
                        b.timeoutAfter = 120000L;
                        // Carries the number with no call id, the reverse of the notes
                        // notification in CallMonitorTask.
                        b.contentIntent = phone.intentFor(null, number);
                        Notification notification = b.build();
                        Checks.notNullValue(notification, "build(...)");
                        // The fixed id 4 means a newer dial request replaces an older one.
                        phone.notifications().notify(4, notification);
                    }
                    return;
                }
                default: {
                    FontCallback callback = (FontCallback) service;
                    // The default mode only relays the font; service must be a FontCallback and
                    // value a Typeface.
                    callback.onFontReceived((Typeface) value);
                }
            }
        } catch (Exception e) {
            // Exceptions such as the checked UnsupportedEncodingException from URLEncoder leave
            // run() unwrapped.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception unchanged from run()
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
