/*
 * Passes each WindowLayoutInfo it accepts to its target: kind 0 calls the listener adapter's
 * layout-changed method, any other kind sets the host's display features.
 */
package window.extensions;

import flow.ListenerAdapter;

import util.Sink;

import view.WindowInfoHost;

public final class WindowLayoutConsumer implements Sink {
    public final int kind;          // 0 = layout listener, otherwise window info host
    public final Object target;

    public WindowLayoutConsumer(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(Object obj) {
        // The casts throw ClassCastException if the target or value does not match the kind.
        switch (kind) {
            case 0: {
                ((ListenerAdapter) target).onWindowLayoutChanged((WindowLayoutInfo) obj);
                break;
            }
            default: {
                ((WindowInfoHost) target).setWindowInfoListenerDisplayFeatures((WindowLayoutInfo) obj);
                break;
            }
        }
    }
}
