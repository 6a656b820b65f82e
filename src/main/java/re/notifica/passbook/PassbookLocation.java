/*
 * Parses a pass's location entry from JSON and parcels it through a Bundle. Latitude and longitude
 * are required, while altitude is optional and stays null when absent. writeToParcel and the
 * parcel constructor keep that null by writing and reading altitude only when it is set. Relevant
 * text falls back to the shared Notificare relevance text when the entry gives none.
 */
package re.notifica.passbook;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import re.notifica.Notificare;

public class PassbookLocation implements Parcelable {

    private static final String TAG = "PassbookLocation";

    // JSON Keys

    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_ALTITUDE = "altitude";
    private static final String KEY_RELEVANT_TEXT = "relevantText";


    // Fields

    private double latitude;

    private double longitude;

    /**
     * Boxed, so null means the JSON had no altitude.
     */
    private Double altitude;

    private String relevantText;


    // Constructor

    public PassbookLocation(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(KEY_ALTITUDE)) {
            altitude = jsonObject.getDouble(KEY_ALTITUDE);
        }

        // getDouble throws JSONException if a coordinate is missing or cannot be read as a number.
        latitude = jsonObject.getDouble(KEY_LATITUDE);
        longitude = jsonObject.getDouble(KEY_LONGITUDE);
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

        if (getAltitude() != null) {
            // Unboxes the altitude; the null check above keeps this from throwing.
            bundle.putDouble(KEY_ALTITUDE, getAltitude());
        }

        bundle.putDouble(KEY_LATITUDE, getLatitude());
        bundle.putDouble(KEY_LONGITUDE, getLongitude());
        // The getter swaps an empty text for the shared relevance text, so that text is what gets
        // parcelled.
        bundle.putString(KEY_RELEVANT_TEXT, getRelevantText());
        parcel.writeBundle(bundle);
    }

    public static Parcelable.Creator<PassbookLocation> CREATOR = new Creator<PassbookLocation>() {

        public PassbookLocation createFromParcel(Parcel parcel) {
            return new PassbookLocation(parcel);
        }

        public PassbookLocation[] newArray(int size) {
            return new PassbookLocation[size];
        }
    };

    public PassbookLocation(Parcel parcel) {
        Bundle bundle = parcel.readBundle(PassbookLocation.class.getClassLoader());

        // Without this check, getDouble would return 0.0 and a missing altitude would come back as
        // 0.
        if (bundle.containsKey(KEY_ALTITUDE)) {
            altitude = bundle.getDouble(KEY_ALTITUDE);
        }

        latitude = bundle.getDouble(KEY_LATITUDE);
        longitude = bundle.getDouble(KEY_LONGITUDE);

        relevantText = bundle.getString(KEY_RELEVANT_TEXT);
    }


    // Getters

    public Double getAltitude() {
        return altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getRelevantText() {
        // An empty or null text, including the empty string optString gives for a missing key,
        // defers to Notificare.shared().getRelevanceText().
        if(relevantText == null || relevantText.isEmpty()){
            return Notificare.shared().getRelevanceText();
        }
        return relevantText;
    }
}
