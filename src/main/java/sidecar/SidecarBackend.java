package sidecar;

import android.app.Activity;

import backend.ExtensionsBackend;

import java.util.Collections;
import java.util.concurrent.locks.ReentrantLock;

import util.Sink;

import window.extensions.WindowLayoutInfo;

/**
 * The window backend shared by the process when the device has no extensions backend.
 */
public final class SidecarBackend implements ExtensionsBackend {
    /** Guards the creation of instance. */
    public static final ReentrantLock lock = new ReentrantLock();
    public static volatile SidecarBackend instance;

    /** Null when the device has no usable sidecar. */
    public final SidecarConnector connector;

    public SidecarBackend(SidecarConnector connector) {
        this.connector = connector;
    }

    @Override
    public void register(Activity activity, Sink sink) {
        sink.accept(new WindowLayoutInfo(connector == null ? Collections.emptyList() : connector.displayFeatures()));
    }
}
