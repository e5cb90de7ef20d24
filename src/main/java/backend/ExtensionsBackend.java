package backend;

import android.app.Activity;

import util.Sink;

/**
 * Reports an activity's window layout to a sink.
 */
public interface ExtensionsBackend {
    void register(Activity activity, Sink sink);
}
