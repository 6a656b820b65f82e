/*
 * Wraps the region settings object as received and parcels it as JSON text. toJSONObject hands
 * back the held object itself, so changes made to it show in this config.
 */
package re.notifica.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A part of the application's settings, kept as the push API sends it.
 */
public class NotificareRegionConfig implements Parcelable {
    private final JSONObject data;

    public NotificareRegionConfig(JSONObject data) {
        this.data = data;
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

    public static final Creator<NotificareRegionConfig> CREATOR = new Creator<NotificareRegionConfig>() {
        @Override
        public NotificareRegionConfig createFromParcel(Parcel in) {
            try {
                return new NotificareRegionConfig(new JSONObject(in.readString()));
            } catch (JSONException e) {
                // Parcel text that cannot be parsed gives an empty config instead of failing the
                // unparcel with an exception.
                return new NotificareRegionConfig(new JSONObject());
            }
        }

        @Override
        public NotificareRegionConfig[] newArray(int size) {
            return new NotificareRegionConfig[size];
        }
    };
}
