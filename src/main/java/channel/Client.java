package channel;

import java.util.concurrent.atomic.AtomicBoolean;

import support.Slot;

/**
 * One listen of the UI on a stream; closed once the UI cancels it.
 */
public final class Client {
    public final Slot slot;
    public final AtomicBoolean closed = new AtomicBoolean(false);

    public Client(Slot slot) {
        this.slot = slot;
    }
}
