package channel;

import embedding.Engine;

/**
 * One event stream to the UI: events go to the engine under the key.
 */
public final class Handle {
    public final Engine sink;
    public final String key;
    public final JsonCodec encoder;

    public Handle(Engine sink, String key, JsonCodec encoder) {
        this.sink = sink;
        this.key = key;
        this.encoder = encoder;
    }
}
