package support;

import channel.Client;
import channel.Handle;

import java.util.concurrent.atomic.AtomicReference;

import plugin.MethodChannel;

import util.Sink;

/**
 * Answers the UI's listen and cancel on a stream. Each listen makes a new active client and hands
 * it to the listener; a cancel closes it and hands on null.
 */
public final class Slot implements MethodChannel.Handler {
    public final AtomicReference<Client> ref = new AtomicReference<>();
    public final Handle handle;
    public final Sink listener;

    public Slot(Handle handle, Sink listener) {
        this.handle = handle;
        this.listener = listener;
        handle.sink.setHandler(handle.key, this);
    }

    @Override
    public Object onMethodCall(String method, Object args) {
        Client client = "listen".equals(method) ? new Client(this) : null;
        Client previous = ref.getAndSet(client);
        if (previous != null) {
            previous.closed.set(true);
        }
        listener.accept(client);
        return null;
    }
}
