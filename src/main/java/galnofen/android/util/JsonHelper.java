package galnofen.android.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conversions between maps and JSON.
 */
public class JsonHelper {

    /**
     * Converts a map to JSON, nested maps and collections included.
     */
    public static JSONObject getJSON(Map<String, ?> map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            json.put(entry.getKey(), toJson(entry.getValue()));
        }
        return json;
    }

    /**
     * Nested maps must have String keys. The unchecked cast defers a wrong key type to a
     * ClassCastException inside getJSON.
     */
    @SuppressWarnings("unchecked")
    private static Object toJson(Object value) throws JSONException {
        if (value instanceof Map) {
            return getJSON((Map<String, ?>) value);
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        // Null becomes JSONObject.NULL so the key is kept, because org.json's put with a plain
        // null removes the key. Other values pass through unchanged.
        return value == null ? JSONObject.NULL : value;
    }

    /**
     * Deep merge of source into target, in place: nested objects are merged, other values of
     * source replace those of target.
     */
    public static void mergeJSONObject(JSONObject target, JSONObject source) {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                Object value = source.get(key);
                // optJSONObject gives null when target lacks the key or holds a non-object there,
                // so source's value then replaces it. Example: target {a:{x:1}} with source
                // {a:{y:2}} gives {a:{x:1,y:2}}, and with source {a:5} it gives {a:5}.
                JSONObject old = target.optJSONObject(key);
                if (old != null && value instanceof JSONObject) {
                    mergeJSONObject(old, (JSONObject) value);
                } else {
                    target.put(key, value);
                }
            } catch (JSONException e) {
                // source.get cannot fail for a key it lists, and put only refuses NaN numbers.
            }
        }
    }
}
