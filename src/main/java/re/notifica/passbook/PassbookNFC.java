/*
 * Holds the NFC payload of a pass, read from JSON with a required message and an optional
 * encryption public key, and parcels both strings through a Bundle that the parcel constructor
 * reads back under the same keys.
 */
package re.notifica.passbook;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PassbookNFC implements Parcelable {

    // JSON KEYS
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_ENCRYPTION_PUBLIC_KEY = "encryptionPublicKey";

    // FIELDS
    private String message;
    private String encryptionPublicKey;

    // CONSTRUCTOR
    public PassbookNFC(JSONObject jsonObject) throws JSONException {
        // getString throws JSONException when the message is missing.
        message = jsonObject.getString(KEY_MESSAGE);
        // optString gives an empty string when the key is absent, so after JSON parsing this field
        // is never null.
        encryptionPublicKey = jsonObject.optString(KEY_ENCRYPTION_PUBLIC_KEY);
    }

    // PARCELABLE

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_MESSAGE, getMessage());
        bundle.putString(KEY_ENCRYPTION_PUBLIC_KEY, getEncryptionPublicKey());
        parcel.writeBundle(bundle);
    }

    public static Parcelable.Creator<PassbookNFC> CREATOR = new Creator<PassbookNFC>() {

        public PassbookNFC createFromParcel(Parcel parcel) {
            return new PassbookNFC(parcel);
        }

        public PassbookNFC[] newArray(int size) {
            return new PassbookNFC[size];
        }
    };

    public PassbookNFC(Parcel parcel) {
        // Reads back exactly what writeToParcel stored, including an empty key string.
        Bundle bundle = parcel.readBundle(PassbookNFC.class.getClassLoader());
        message = bundle.getString(KEY_MESSAGE);
        encryptionPublicKey = bundle.getString(KEY_ENCRYPTION_PUBLIC_KEY);
    }

    // GETTERS

    public String getEncryptionPublicKey() {
        return encryptionPublicKey;
    }

    public String getMessage() {
        return message;
    }
}
