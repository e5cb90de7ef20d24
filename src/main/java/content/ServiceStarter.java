package content;

import android.content.Context;
import android.content.Intent;

public final class ServiceStarter {
    private ServiceStarter() {
    }

    /** The service goes foreground in its onCreate, as a foreground start requires. */
    public static void start(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
