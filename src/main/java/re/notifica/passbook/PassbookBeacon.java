/*
 * Parses a pass's beacon entry from JSON, where major and minor are optional and the proximity
 * UUID is required, and parcels it through a Bundle. A missing major or minor stays null, and
 * writeToParcel and the parcel constructor keep that absence by writing and reading those keys
 * only when present. Relevant text falls back to the shared Notificare relevance text whenever the
 * entry gives none.
 */
package re.notifica.passbook;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import re.notifica.Notificare;

public class PassbookBeacon implements Parcelable {

    // JSON Keys

    private static final String KEY_MAJOR = "major";
    private static final String KEY_MINOR = "minor";
    private static final String KEY_PROXIMITY_UUID = "proximityUUID";
    private static final String KEY_RELEVANT_TEXT = "relevantText";


    // Fields

    private Short major;

    private Short minor;

    private String proximityUUID;

    private String relevantText;


    // Constructor

    public PassbookBeacon(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(KEY_MAJOR)) {
            // The cast to short keeps only the low 16 bits of the int, so 40000 becomes -25536.
            major = Short.valueOf((short) jsonObject.getInt(KEY_MAJOR));
        }

        if (jsonObject.has(KEY_MINOR)) {
            minor = Short.valueOf((short) jsonObject.getInt(KEY_MINOR));
        }

        proximityUUID = jsonObject.getString(KEY_PROXIMITY_UUID);
        // optString yields an empty string, not null, when the key is missing.
        relevantText = jsonObject.optString(KEY_RELEVANT_TEXT);
    }


    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Bundle bundle = new Bundle();

        if (getMajor() != null) {
            bundle.putShort(KEY_MAJOR, getMajor().shortValue());
        }

        if (getMinor() != null) {
            bundle.putShort(KEY_MINOR, getMinor().shortValue());
        }

        bundle.putString(KEY_PROXIMITY_UUID, getProximityUUID());
        // Goes through the getter, so an empty text is replaced by the shared relevance text
        // before parcelling, and the restored object holds that text.
        bundle.putString(KEY_RELEVANT_TEXT, getRelevantText());
        parcel.writeBundle(bundle);
    }

    public static Parcelable.Creator<PassbookBeacon> CREATOR = new Creator<PassbookBeacon>() {

        public PassbookBeacon createFromParcel(Parcel parcel) {
            return new PassbookBeacon(parcel);
        }

        public PassbookBeacon[] newArray(int size) {
            return new PassbookBeacon[size];
        }
    };

    public PassbookBeacon(Parcel parcel) {
        Bundle bundle = parcel.readBundle(PassbookBeacon.class.getClassLoader());

        // containsKey keeps a missing major null instead of taking getShort's default of 0.
        if (bundle.containsKey(KEY_MAJOR)) {
            major = Short.valueOf(bundle.getShort(KEY_MAJOR));
        }

        if (bundle.containsKey(KEY_MINOR)) {
            minor = Short.valueOf(bundle.getShort(KEY_MINOR));
        }

        proximityUUID = bundle.getString(KEY_PROXIMITY_UUID);
        relevantText = bundle.getString(KEY_RELEVANT_TEXT);
    }


    // Getters

    public Short getMajor() {
        return major;
    }

    public Short getMinor() {
        return minor;
    }

    public String getProximityUUID() {
        return proximityUUID;
    }

    public String getRelevantText() {
        // Requires Notificare.shared() to be usable whenever the stored text is empty.
        if(relevantText == null || relevantText.isEmpty()){
            return Notificare.shared().getRelevanceText();
        }
        return relevantText;
    }
}
