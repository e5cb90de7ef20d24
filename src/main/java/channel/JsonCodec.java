package channel;

import org.json.JSONObject;

/**
 * Encodes what the app sends to the UI as JSON text.
 */
public final class JsonCodec {
    public String encode(Object value) {
        Object json = JSONObject.wrap(value);
        return json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json);
    }
}
