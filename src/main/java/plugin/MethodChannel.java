package plugin;

import collections.MapUtil;

import channel.JsonCodec;

import core.Pair;

import embedding.Engine;

import util.Sink;

/**
 * A named channel between the app and the UI engine.
 */
public final class MethodChannel {
    /** Answers a call that the UI makes on a channel. */
    public interface Handler {
        Object onMethodCall(String method, Object args);
    }

    public final Engine engine;
    public final String name;
    public final JsonCodec codec = new JsonCodec();

    public MethodChannel(Engine engine, String name) {
        this.engine = engine;
        this.name = name;
    }

    /** The engine gives no reply, so reply is never called. */
    public void invokeMethod(String method, Object args, Sink reply) {
        engine.send(name, codec.encode(MapUtil.toMap(new Pair("method", method), new Pair("args", args))));
    }

    public void setMethodCallHandler(Handler handler) {
        engine.setHandler(name, handler);
    }
}
