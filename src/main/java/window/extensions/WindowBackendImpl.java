/*
 * Wraps an ExtensionsBackend and passes each addLayoutSink call straight to its register method,
 * with the same activity and sink.
 */
package window.extensions;

import android.app.Activity;

import backend.ExtensionsBackend;

import util.Sink;

/**
 * The window backend that WindowBackendProvider hands out.
 */
public final class WindowBackendImpl {
    public final ExtensionsBackend backend;

    public WindowBackendImpl(ExtensionsBackend backend) {
        this.backend = backend;
    }

    public void addLayoutSink(Activity activity, Sink sink) {
        backend.register(activity, sink);
    }
}
