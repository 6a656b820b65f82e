package re.notifica.database.converter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON objects as text; null, or text that is no JSON object, gives null.
 */
public class JSONObjectConverter {
    public static String toString(JSONObject object) {
        return object == null ? null : object.toString();
    }

    public static JSONObject toJSONObject(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
