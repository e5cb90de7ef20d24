package lk.oceancrm.ocean_phone;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import app.calls.CallMonitorTask;
import app.calls.PhoneStateReceiver;
import app.calls.SurfaceAndWindowCompat;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import notification.NotificationBuilder;

/**
 * Runs in the foreground while setup is done: follows the phone's call state and polls the CRM
 * server.
 */
public final class LinkService extends Service {
    /** True from onCreate to onDestroy. */
    public static volatile boolean running;

    /** Network and call-log work runs here, one task at a time. */
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public volatile String lastNumber;
    public volatile String lastState;
    public volatile long lastHelloMillis;
    private PhoneStateReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        NotificationManager manager = notifications();
        manager.createNotificationChannel(new NotificationChannel("call", "Calls", NotificationManager.IMPORTANCE_HIGH));
        manager.createNotificationChannel(new NotificationChannel("notes", "Call notes", NotificationManager.IMPORTANCE_DEFAULT));
        manager.createNotificationChannel(new NotificationChannel("link", "Connection", NotificationManager.IMPORTANCE_MIN));
        NotificationBuilder b = new NotificationBuilder(this, "link");
        b.notification.icon = android.R.drawable.stat_sys_phone_call;
        b.title = "Larkfield is watching calls";
        SurfaceAndWindowCompat.startForegroundService(this, b.build());
        receiver = new PhoneStateReceiver(this);
        registerReceiver(receiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED), RECEIVER_EXPORTED);
        executor.scheduleWithFixedDelay(new CallMonitorTask(this, 2), 0L, 5L, TimeUnit.SECONDS);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        executor.shutdownNow();
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public NotificationManager notifications() {
        return getSystemService(NotificationManager.class);
    }

    /**
     * Opens MainActivity with the call to take notes on, or the number to dial. The two get
     * their own request codes, so the notes and dial notifications keep their own extras.
     */
    public PendingIntent intentFor(Long callId, String dial) {
        Intent intent = new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (callId != null) intent.putExtra("call_id", callId.longValue());
        if (dial != null) intent.putExtra("dial", dial);
        return PendingIntent.getActivity(this, callId != null ? 3 : 4, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
