/*
 * Sends one "ended" call event to the client stored in CallState, as a map of call id, number,
 * answered flag and caller name, encoded by the slot's handle and sent through its sink.
 */
package app.calls;

import channel.Client;
import channel.Handle;

import collections.MapUtil;

import core.Pair;

import java.util.Map;

import support.Slot;

public final class CallEndedTask implements Runnable {
    public final long callId;
    public final String number;
    public final boolean answered;
    public final String caller;

    public CallEndedTask(long callId, String number, boolean answered, String caller) {
        this.callId = callId;
        this.number = number;
        this.answered = answered;
        this.caller = caller;
    }

    @Override
    public void run() {
        // Read once into a local so the null check and the send below use the same client even if
        // CallState.client changes meanwhile.
        Client client = CallState.client;
        if (client != null) {
            Map map = MapUtil.toMap(new Pair[] {
                new Pair("type", "ended"),
                new Pair("id", Long.valueOf(callId)),
                new Pair("number", number),
                new Pair("answered", Boolean.valueOf(answered)),
                new Pair("who", caller)
            });
            Slot slot = client.slot;
            boolean closed = client.closed.get();
            // Only send while this client is still the active listener
            if (!closed && slot.ref.get() == client) {
                Handle handle = slot.handle;
                handle.sink.send(handle.key, handle.encoder.encode(map));
            }
        }
    }
}
