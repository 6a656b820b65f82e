/*
 * Holds one item of a notification's content array: a required type and a data value that may be
 * any JSON value or null. Parcelling writes the item back to JSON text, and unparcelling rebuilds
 * it through the JSON constructor, so both paths share the same parsing rules.
 */
package re.notifica.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One content item of a notification: its type (such as re.notifica.content.HTML) and data.
 */
public class NotificareContent implements Parcelable {
    private final String type;
    private final Object data;

    public NotificareContent(JSONObject json) throws JSONException {
        type = json.getString("type");
        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // gives null data.
        data = json.isNull("data") ? null : json.get("data");
    }

    public String getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    JSONObject toJSONObject() throws JSONException {
        // JSONObject.put with a null value would drop the key, so NULL keeps "data" present and a
        // round trip gives null again.
        return new JSONObject().put("type", type).put("data", data == null ? JSONObject.NULL : data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        try {
            out.writeString(toJSONObject().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final Creator<NotificareContent> CREATOR = new Creator<NotificareContent>() {
        @Override
        public NotificareContent createFromParcel(Parcel in) {
            try {
                return new NotificareContent(new JSONObject(in.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public NotificareContent[] newArray(int size) {
            return new NotificareContent[size];
        }
    };
}
