package sidecar;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the connection to the device's sidecar library, which this device lacks: it is
 * never valid and reports no display features.
 */
public final class SidecarConnector {
    public final Context context;

    public SidecarConnector(Context context) {
        this.context = context;
    }

    public boolean isValid() {
        return false;
    }

    public List displayFeatures() {
        return Collections.emptyList();
    }
}
