package window.extensions;

import java.util.function.Supplier;

/**
 * Stand-in for the device's window extensions: this device has none, so it gives no backend.
 */
public final class ExtensionFactory {
    public static final Supplier<Object> FACTORY = () -> null;

    private ExtensionFactory() {
    }
}
