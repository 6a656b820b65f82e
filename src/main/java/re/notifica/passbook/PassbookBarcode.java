/*
 * Builds a pass barcode from JSON and carries it across Android parcels. The JSON constructor
 * resolves the format, falls back to a shared message when the barcode has none, and reads the
 * alt-text key either as a flag or as literal text. writeToParcel and the parcel constructor move
 * the same fields through a Bundle, and getAltText picks the text to show from them.
 */
package re.notifica.passbook;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PassbookBarcode implements Parcelable {

    // JSON Keys

    private static final String KEY_FORMAT = "format";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_MESSAGE_ENCODING = "messageEncoding";
    private static final String KEY_ALT_TEXT = "altText";
    /**
     * Used only as a Bundle key; in the JSON, specific text sits under the altText key itself.
     */
    private static final String KEY_SPECIFIC_ALT_TEXT = "specificAltText";


    // Fields

    private Format format;

    private String message;

    private String messageEncoding;

    private boolean hasAltText;

    private String specificAltText;


    // Constructor

    public PassbookBarcode(JSONObject jsonObject, String sharedMessage) throws JSONException {

        // valueOf needs the exact constant name, such as "PKBarcodeFormatQR"; any other name
        // throws IllegalArgumentException, not JSONException.
        format = Format.valueOf(jsonObject.getString(KEY_FORMAT));
        // When the message key is absent, the caller's sharedMessage is used instead.
        message = jsonObject.optString(KEY_MESSAGE, sharedMessage);
        messageEncoding = jsonObject.getString(KEY_MESSAGE_ENCODING);

        // Records whether altText was read as a boolean, so the text fallback below runs only when
        // it was not.
        boolean parsed = false;
        
        try {
        	hasAltText = jsonObject.getBoolean(KEY_ALT_TEXT);
        	parsed = true;
        } catch (JSONException exception) {}
        
        // A non-boolean altText is kept as literal text, so "Seat 12A" gives specificAltText "Seat
        // 12A" and hasAltText true; a missing key gives null and false.
        if (!parsed) {
            specificAltText = jsonObject.optString(KEY_ALT_TEXT, null);
            hasAltText = specificAltText != null;
        }
    }


    // Inner Classes

    public enum Format {
        PKBarcodeFormatQR, PKBarcodeFormatPDF417, PKBarcodeFormatAztec, PKBarcodeFormatCode128
    }


    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_ALT_TEXT, hasAltText());
        bundle.putString(KEY_SPECIFIC_ALT_TEXT, getSpecificAltText());
        bundle.putSerializable(KEY_FORMAT, getFormat());
        bundle.putString(KEY_MESSAGE, getMessage());
        bundle.putString(KEY_MESSAGE_ENCODING, getMessageEncoding());
        parcel.writeBundle(bundle);
    }

    public static Parcelable.Creator<PassbookBarcode> CREATOR = new Creator<PassbookBarcode>() {

        public PassbookBarcode createFromParcel(Parcel parcel) {
            return new PassbookBarcode(parcel);
        }

        public PassbookBarcode[] newArray(int size) {
            return new PassbookBarcode[size];
        }
    };

    public PassbookBarcode(Parcel parcel) {
        // The class loader lets the Bundle resolve the serialized Format enum.
        Bundle bundle = parcel.readBundle(PassbookBarcode.class.getClassLoader());

        format = (Format) bundle.getSerializable(KEY_FORMAT);
        message = bundle.getString(KEY_MESSAGE);
        messageEncoding = bundle.getString(KEY_MESSAGE_ENCODING);
        hasAltText = bundle.getBoolean(KEY_ALT_TEXT);
        specificAltText = bundle.getString(KEY_SPECIFIC_ALT_TEXT);
    }

    
    // Getters

    public String getAltText() {
        // Specific text wins, then altText true shows the message itself, and otherwise there is
        // no alt text.
        if (specificAltText != null) {
            return getSpecificAltText();
        } else if (hasAltText) {
            return getMessage();
        } else {
            return null;
        }
    }

    public Format getFormat() {
        return format;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageEncoding() {
        return messageEncoding;
    }
    
    public String getSpecificAltText() {
        return specificAltText;
    }
    
    public boolean hasAltText() {
        return hasAltText;
    }
}
