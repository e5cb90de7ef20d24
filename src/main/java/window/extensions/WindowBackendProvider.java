/*
 * Creates a window backend for a context, preferring the extensions backend held in the lazy cache
 * and otherwise falling back to one process-wide sidecar backend, which gets a connector only when
 * the sidecar version is at or above the baseline and the connector reports itself valid.
 */
package window.extensions;

import android.content.Context;

import backend.ExtensionsBackend;

import core.Lazy;

import java.math.BigInteger;
import java.util.concurrent.locks.ReentrantLock;

import runtime.Checks;

import sidecar.SidecarBackend;
import sidecar.SidecarConnector;
import sidecar.SidecarVersion;

import versions.ExtensionVersion;

public final class WindowBackendProvider {
    public static final WindowBackendProvider INSTANCE = new WindowBackendProvider();

    public static final Lazy cache;
    
    public static final DefaultBackend defaultBackend;

    static {
        cache = new Lazy(ExtensionFactory.FACTORY);
        defaultBackend = DefaultBackend.INSTANCE;
    }

    public static WindowBackendImpl createBackend(Context context) {
        Checks.notNullParam(context, "context");
        ExtensionsBackend extensions = (ExtensionsBackend) cache.get();
        if (extensions == null) {
            // The shared sidecar backend is created once, under its lock
            if (SidecarBackend.instance == null) {
                ReentrantLock lock = SidecarBackend.lock;
                lock.lock();
                try {
                    // Checked again under the lock because another thread may have created the
                    // instance while this one waited.
                    if (SidecarBackend.instance == null) {
                        SidecarConnector connector = null;
                        try {
                            ExtensionVersion version = SidecarVersion.current();
                            if (version != null) {
                                BigInteger current = (BigInteger) version.bigInteger.get();
                                // compareTo >= 0 accepts a version equal to or newer than the
                                // baseline; older versions leave the connector null.
                                if (current.compareTo((BigInteger) ExtensionVersion.BASELINE.bigInteger.get()) >= 0) {
                                    SidecarConnector candidate = new SidecarConnector(context);
                                    if (candidate.isValid()) {
                                        connector = candidate;
                                    }
                                }
                            }
                        } catch (Throwable ignored) {
                            // Sidecar is optional; without it the backend gets no connector
                        }
                        // Created even when connector is null, so later calls skip this whole
                        // block.
                        SidecarBackend.instance = new SidecarBackend(connector);
                    }
                } finally {
                    lock.unlock();
                }
            }
            extensions = SidecarBackend.instance;
            Checks.notNull(extensions);
        }
        // Every call returns a new wrapper, but the extensions or sidecar backend inside may be
        // shared.
        return new WindowBackendImpl(extensions);
    }
}
