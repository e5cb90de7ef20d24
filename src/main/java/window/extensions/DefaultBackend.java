/*
 * A single shared instance with no state or behavior.
 */
package window.extensions;

public final class DefaultBackend {
    public static final DefaultBackend INSTANCE = new DefaultBackend();

    private DefaultBackend() {
    }
}
