/*
 * Runs the whole app once under Robolectric against a local CrmServer and prints what it produced.
 * Settings and permissions are put in place before the activity is set up. The service is built
 * from the intent the activity's setup started, and the UI stream is opened. The main looper is
 * then idled for about six seconds so posted and polled work can run before the notifications, UI
 * messages and started activities are printed.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import crm.CrmServer;

import java.nio.file.Files;
import java.nio.file.Paths;

import lk.oceancrm.ocean_phone.LinkService;
import lk.oceancrm.ocean_phone.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the program as the phone would, with the CRM stand-in as its server, and prints what it
 * shows, sends to the UI and starts. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() throws Exception {
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/crm-data.json")), "UTF-8");
        CrmServer crm = new CrmServer("launch-token", new JSONObject(data));
        Application app = RuntimeEnvironment.getApplication();
        // What the UI stores once setup is done, and what the user grants.
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit()
                .putString("flutter.server", crm.address()).putString("flutter.token", "launch-token").commit();
        // Grants every permission that MainActivity.requiredPermissions lists before the activity
        // starts.
        shadowOf(app).grantPermissions(MainActivity.requiredPermissions());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The service is built from the start intent that the activity's setup queued, since
        // Robolectric records a start without running the service.
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<LinkService> link = Robolectric.buildService(LinkService.class, started).create();
        LinkService service = link.get();
        // Subscribes to the "calls" stream as the UI would, so call events have a listener.
        activity.engine.call("calls", "listen", null);

        // 60 rounds of a 100 ms sleep and a looper idle give about 6 seconds, enough for the
        // service's first poll, later 5-second polls and posted work.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("foreground notification " + shadowOf(service).getLastForegroundNotificationId()
                + ": " + text(shadowOf(service).getLastForegroundNotification()));
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("notification: " + text(n));
        }
        for (String message : activity.engine.sent) {
            System.out.println("to the UI: " + message);
        }
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + intent.getAction() + " " + intent.getData());
        }
        // Shuts down in order: the activity's lifecycle, then the service, whose destroy stops its
        // executor, then the server.
        controller.pause().stop().destroy();
        link.destroy();
        crm.stop();
    }

    private static String text(Notification n) {
        // A missing title or text prints as "null".
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }
}
