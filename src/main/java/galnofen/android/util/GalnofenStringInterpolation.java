package galnofen.android.util;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * It helps to interpolate string by json object Eg, String s =
 * "Hello {userid}", JsonObj = {"userid":"abc", "type":"customer"}, then
 * string interpolation will make "Hello abc". Only string values are used;
 * remaining "{{name}}" placeholders become "{name}".
 */
public class GalnofenStringInterpolation {

    /**
     * The depth limit stops recursion on deep input. Objects at level 5 and deeper are not
     * flattened.
     */
    private static final int MAX_STACKLEVEL = 5;
    Logger logger = new Logger(GalnofenStringInterpolation.class);
    JSONObject jsonObj = null;

    /**
     * @param srcJson
     *            pass in source json object to replace string
     */
    public GalnofenStringInterpolation(JSONObject srcJson) {
        this.jsonObj = srcJson;
    }

    /**
     * Merges the additional json object into a copy of the source json object
     * and flattens the result to replace string
     *
     * @param srcJson
     *            source json
     * @param extraInfoJson
     *            extraInfoJson
     */
    public GalnofenStringInterpolation(JSONObject srcJson, JSONObject extraInfoJson) {
        try {
            // Works on a copy made through toString so the caller's srcJson is not changed by the
            // merge. If a JSONException occurs, jsonObj stays null and interpolateString returns
            // its input unchanged.
            JSONObject flatJson = new JSONObject(srcJson.toString());
            JsonHelper.mergeJSONObject(flatJson, extraInfoJson);
            flatJson = flattenJson(flatJson, 0);
            this.jsonObj = flatJson;
        } catch (JSONException e) {
            logger.i("String interpolation : JSONException %s", e);
        }
    }

    /**
     * push up all sub object keys recursively, both as plain keys and prefixed with
     * the parent key. Eg, input = { "level1": { "somekey":"somevalue" }, "userid":"abc" }
     * adds "somekey":"somevalue" and "level1.somekey":"somevalue" to a copy of the input.
     * JSONArray values are ignored, nesting deeper than MAX_STACKLEVEL is not flattened.
     *
     * @param inputJsonObj the json object to flatten
     * @param stackLevel   the current nesting level
     * @return JSONObject the flattened copy, or null on a JSONException
     */
    public JSONObject flattenJson(JSONObject inputJsonObj, int stackLevel) {
        JSONObject newJsonObj = null;
        try {
            // The copy already holds every original key, including nested objects and arrays, so
            // flattening only adds keys and never removes any.
            newJsonObj = new JSONObject(inputJsonObj.toString());
            for (Iterator<String> iterator = inputJsonObj.keys(); iterator
                    .hasNext(); ) {
                String key = iterator.next();
                Object value = inputJsonObj.get(key);
                if (value instanceof JSONObject) {
                    // The child is flattened first, so its keys already carry their own prefixes.
                    // For example, {"a":{"b":{"c":"x"}}} adds "c", "b.c", "a.c" and "a.b.c", all
                    // with the value "x".
                    if (stackLevel < MAX_STACKLEVEL) {
                        JSONObject subObject = flattenJson((JSONObject) value, stackLevel + 1);
                        // If flattening the child hit a JSONException, subObject is null here and
                        // this call throws a NullPointerException.
                        for (Iterator<String> subIterator = subObject.keys(); subIterator
                                .hasNext(); ) {
                            String newKeyName = subIterator.next();
                            Object newValue = subObject.get(newKeyName);
                            // keep the key in level 1 as well
                            newJsonObj.put(newKeyName, newValue);
                            newJsonObj.put(key + "." + newKeyName, newValue);
                        }
                    } else {
                        logger.i("String interpolation reaches max level");
                    }
                } else if (value instanceof JSONArray) {
                    // JSONArray values are not flattened
                    logger.i("String interpolation ignores JsonArray : %s", value);
                } else {
                    newJsonObj.put(key, value);
                }
            }
        } catch (JSONException e) {
            logger.i("String interpolation : JSONException %s", e);
            newJsonObj = null;
        }
        return newJsonObj;
    }

    /**
     * {type} -> jsonObj.get("type")
     *
     * @param text the string to interpolate
     * @return the interpolated string
     */
    public String interpolateString(String text) {
        String result = text;
        if (this.jsonObj != null) {
            for (Iterator<String> keyIterator = this.jsonObj.keys(); keyIterator
                    .hasNext(); ) {
                String key = keyIterator.next();
                Object value = this.jsonObj.opt(key);
                if (value instanceof String) {
                    // Values are replaced one key at a time, so a replacement value that itself
                    // contains "{otherkey}" may be expanded again by a later key.
                    result = result.replace("{" + key + "}", (String) value);
                }
            }
            // Runs after all replacements, so "{{name}}" ends up as the literal "{name}". This
            // works because "{name}" inside "{{name}}" has already been replaced when name is a
            // key; for example, "{{id}}" with id="7" becomes "{7}" before this step.
            result = result.replaceAll("\\{\\{([^}]+)\\}\\}", "{$1}");
        }
        return result;
    }

}
