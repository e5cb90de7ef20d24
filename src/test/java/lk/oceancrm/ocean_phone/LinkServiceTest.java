/*
 * Drives LinkService, the boot receiver and the call monitor under Robolectric against a local
 * CrmServer that knows one contact. Each test starts from fresh settings and cleared CallState and
 * MainActivity statics. Phone-state changes are sent as broadcasts, and the main looper is idled
 * so the service's receiver sees them. Results are read from notifications by id (1 foreground, 2
 * incoming, 3 notes, 4 dial offer), from the server's recorded calls, hellos and dials, and from
 * the UI messages the engine kept.
 */
package lk.oceancrm.ocean_phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import app.calls.CallMonitorTask;
import app.calls.CallState;

import crm.CrmServer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LinkServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CrmServer crm;
    /**
     * Null unless a test starts the service; tearDown destroys it only then.
     */
    private ServiceController<LinkService> link;

    @Before
    public void setUp() throws Exception {
        // The token given here is the one the server accepts; the stale-token case shows another
        // token being refused.
        crm = new CrmServer("t0ken", new JSONObject("{contacts: [{name: 'Nimal Perera', number: '+94771234567',"
                + " detail: 'Perera Hardware', facts: ['40 roof sheets', 'Pays late']}]}"));
        settings(crm.address(), "t0ken");
        // These statics are cleared so state left by an earlier test cannot leak in.
        CallState.client = null;
        CallState.inCall = false;
        MainActivity.current = null;
    }

    @After
    public void tearDown() {
        if (link != null) link.destroy();
        crm.stop();
    }

    @Test
    public void bootStartsTheServiceOnlyOnceSetUp() {
        // BOOT_COMPLETED with a server and a token set must start the service.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LinkService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The locked-boot action, handed to the receiver directly, starts nothing.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
        // With an empty token, setup counts as not done, so a later boot starts nothing either.
        settings(crm.address(), "");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void serviceRunsInTheForegroundAndHearsPhoneStateUntilDestroyed() {
        link = Robolectric.buildService(LinkService.class).create();
        assertTrue(LinkService.running);
        // The foreground notification carries id 1.
        assertEquals(1, shadowOf(link.get()).getLastForegroundNotificationId());
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertEquals(TelephonyManager.EXTRA_STATE_OFFHOOK, link.get().lastState);
        assertTrue(CallState.inCall);
        link.destroy();
        assertFalse(LinkService.running);
        // After destroy the receiver is unregistered, so IDLE leaves lastState at OFFHOOK.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(TelephonyManager.EXTRA_STATE_OFFHOOK, link.get().lastState);
        // Cleared so tearDown does not destroy the service a second time.
        link = null;
    }

    @Test
    public void ringingShowsTheMatchedCaller() throws Exception {
        Notification shown = ring("+94771234567");
        assertEquals("Nimal Perera", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Perera Hardware", shown.extras.getString(Notification.EXTRA_TEXT));
        // The expanded text is the detail followed by each fact, one per line.
        assertEquals("Perera Hardware\n40 roof sheets\nPays late", shown.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertEquals("call", shown.getChannelId());
    }

    @Test
    public void ringingShowsTheNumberWithoutAMatchOrWhenRefused() throws Exception {
        Notification shown = ring("0112345678");
        assertEquals("0112345678", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Not in Larkfield", shown.extras.getString(Notification.EXTRA_TEXT));
        // IDLE ends the first ring before the second one starts.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // A token the server refuses makes the lookup fail, so the number fills both title and
        // text.
        settings(crm.address(), "stale");
        shown = ring("+94771234567");
        assertEquals("+94771234567", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("+94771234567", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void answeredCallIsReportedWithNotesAndTheUiEvent() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Listening on "calls" makes the UI a client, so the end of the call is sent to it as an
        // event.
        activity.engine.call("calls", "listen", null);
        // An incoming log entry of 42 seconds should reach the server as direction "in", duration
        // 42 and answered.
        Notification notes = endCall("+94771234567", CallLog.Calls.INCOMING_TYPE, 42);
        JSONObject call = crm.calls.get(0);
        assertEquals("in", call.getString("direction"));
        assertEquals(42, call.getLong("duration"));
        assertTrue(call.getBoolean("answered"));
        assertEquals("Add notes: what did Nimal Perera want?", notes.extras.getString(Notification.EXTRA_TITLE));
        // The notes notification opens MainActivity with the server's call id, which is 1 for the
        // first call.
        assertEquals(1L, shadowOf(notes.contentIntent).getSavedIntent().getLongExtra("call_id", 0L));
        // Engine messages are kept as the channel name, a space and the JSON payload.
        assertTrue(activity.engine.sent.contains(
                "calls {\"type\":\"ended\",\"id\":1,\"number\":\"+94771234567\",\"answered\":true,\"who\":\"Nimal Perera\"}"));
    }

    @Test
    public void missedCallIsReportedWhileNobodyListens() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.engine.call("calls", "listen", null);
        // Cancel closes the client, so no "calls " message may be sent after it.
        activity.engine.call("calls", "cancel", null);
        // A missed entry of 0 seconds is reported as unanswered and titled as a missed call.
        Notification notes = endCall("0112345678", CallLog.Calls.MISSED_TYPE, 0);
        assertFalse(crm.calls.get(0).getBoolean("answered"));
        assertEquals("Missed call from 0112345678", notes.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(activity.engine.sent.stream().noneMatch(message -> message.startsWith("calls ")));
    }

    @Test
    public void pollSaysHelloOnceAndOffersEachQueuedDial() throws Exception {
        // Queued before the service starts, so the first poll finds it.
        crm.dials.add("0771111111");
        link = Robolectric.buildService(LinkService.class).create();
        assertEquals("Call 0771111111", await(4).extras.getString(Notification.EXTRA_TITLE));
        // Cancelling id 4 lets the next await see only the second offer.
        link.get().notifications().cancel(4);
        crm.dials.add("+94 77 765 4321");
        Notification offer = await(4);
        assertEquals("Call +94 77 765 4321", offer.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("+94 77 765 4321", shadowOf(offer.contentIntent).getSavedIntent().getStringExtra("dial"));
        // The two offers came from separate polls, yet the server saw a single hello.
        assertEquals(1, crm.hellos.size());
        // Manufacturer and model are joined by a space and trimmed in case one part is empty.
        assertEquals((Build.MANUFACTURER + " " + Build.MODEL).trim(), crm.hellos.get(0).getString("device"));
    }

    @Test
    public void pollDialsWithTheScreenOpenButNotDuringACall() {
        shadowOf(app).grantPermissions("android.permission.CALL_PHONE");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Built but not created, so no receiver or scheduled poll runs; the tasks below are run by
        // hand.
        LinkService service = Robolectric.buildService(LinkService.class).get();
        crm.dials.add("+94 77 765 4321");
        CallState.inCall = true;
        // During a call the poll leaves the dial queued.
        new CallMonitorTask(service, 2).run();
        assertEquals(1, crm.dials.size());
        CallState.inCall = false;
        // After the call the dial is taken and, with the activity open and CALL_PHONE granted,
        // placed directly; spaces are dropped, so "+94 77 765 4321" becomes "tel:+94777654321".
        new CallMonitorTask(service, 2).run();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:+94777654321", dial.getDataString());
    }

    private void settings(String server, String token) {
        // commit writes synchronously, so the next read sees the new values.
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit()
                .putString("flutter.server", server).putString("flutter.token", token).commit();
    }

    private void phoneState(String state, String number) {
        // Uses the extras "state" and "incoming_number", as the platform broadcast carries them;
        // idling delivers the broadcast to registered receivers.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra("state", state).putExtra("incoming_number", number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification ring(String number) throws InterruptedException {
        // The first ring creates the service, and later rings reuse it.
        if (link == null) link = Robolectric.buildService(LinkService.class).create();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        return await(2);
    }

    /** The call ends with this newest call-log entry; returns the notes notification. */
    private Notification endCall(String number, int type, long seconds) throws InterruptedException {
        // Reading the call log needs this permission; the row is dated one minute back.
        shadowOf(app).grantPermissions("android.permission.READ_CALL_LOG");
        CallLogProvider.rows = new MatrixCursor(new String[] {"number", "type", "duration", "date"});
        CallLogProvider.rows.addRow(new Object[] {number, type, seconds, System.currentTimeMillis() - 60000L});
        // Registering under the call log authority routes the app's call log queries to
        // CallLogProvider.
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        ring(number);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Advances the main looper clock by 2.5 seconds so work posted with a delay after IDLE
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        return await(3);
    }

    /** Waits for the app's notification with this id, running the main looper meanwhile. */
    private Notification await(int id) throws InterruptedException {
        // Up to 200 tries 50 ms apart, about 10 seconds, before failing.
        for (int tries = 0; tries < 200; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            Notification shown = shadowOf(link.get().notifications()).getNotification(id);
            if (shown != null) {
                // A short wait and another idle let work posted along with the notification finish
                // before the asserts run.
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                return shown;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no notification " + id);
    }

    /** The device's call log, holding the rows a test gives it. */
    public static final class CallLogProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider; tests fill it before registering.
         */
        static MatrixCursor rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Ignores the query arguments and returns the same cursor every time, or null if none
            // was set.
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The write methods change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
