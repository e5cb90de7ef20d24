package embedding;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import plugin.MethodChannel;

/**
 * Stand-in for the UI engine and its screens, which are not part of this code. It keeps each
 * message the app sends, and lets a caller speak for the UI through call().
 */
public final class Engine {
    /** Each message sent, as "channel message". */
    public final List<String> sent = new CopyOnWriteArrayList<>();
    private final Map<String, MethodChannel.Handler> handlers = new ConcurrentHashMap<>();

    public void send(String channel, String message) {
        sent.add(channel + " " + message);
    }

    public void setHandler(String channel, MethodChannel.Handler handler) {
        handlers.put(channel, handler);
    }

    /** Delivers a call from the UI to the handler the app set for the channel. */
    public Object call(String channel, String method, Object args) {
        MethodChannel.Handler handler = handlers.get(channel);
        return handler == null ? null : handler.onMethodCall(method, args);
    }
}
