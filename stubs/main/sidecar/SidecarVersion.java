package sidecar;

import versions.ExtensionVersion;

/**
 * Stand-in for the device's sidecar library: this device has none, so it reports no version.
 */
public final class SidecarVersion {
    private SidecarVersion() {
    }

    public static ExtensionVersion current() {
        return null;
    }
}
