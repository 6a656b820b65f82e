/*
 * Wraps one user data field object and parcels it as JSON text. getKey reads the key from that
 * object on each call.
 */
package re.notifica.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user data field of the application, by its key.
 */
public class NotificareUserDataField implements Parcelable {
    private final JSONObject data;

    public NotificareUserDataField(JSONObject data) throws JSONException {
        // This call only validates: getString throws JSONException when "key" is missing, so a
        // field cannot be built without a key.
        data.getString("key");
        this.data = data;
    }

    public String getKey() {
        // optString gives an empty string if the key has since been removed from the held object.
        return data.optString("key");
    }

    public JSONObject toJSONObject() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(data.toString());
    }

    public static final Creator<NotificareUserDataField> CREATOR = new Creator<NotificareUserDataField>() {
        @Override
        public NotificareUserDataField createFromParcel(Parcel in) {
            try {
                return new NotificareUserDataField(new JSONObject(in.readString()));
            } catch (JSONException e) {
                // Unlike the config classes, unreadable parcel text throws here, because a field
                // without a key cannot be built.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public NotificareUserDataField[] newArray(int size) {
            return new NotificareUserDataField[size];
        }
    };
}
