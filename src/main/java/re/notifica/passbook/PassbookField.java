/*
 * Reads one pass field from JSON, keeping every value as text. getFormattedValue turns the value
 * into display text: a date style makes it a localized date, otherwise a currency code makes it a
 * localized amount, otherwise the raw text is returned. The Parcel constructor and writeToParcel
 * move the same seven values in the same order.
 */
package re.notifica.passbook;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Currency;

import re.notifica.util.ISODateFormatter;

/**
 * One field of a pass: a key, a label and a value, shown as a date or an amount when the field
 * gives a date style or a currency code. Fields are equal when their keys are.
 */
public class PassbookField implements Parcelable {
    private final String key;
    private final String label;
    private final String value;
    private final String attributedValue;
    private final String dateStyle;
    private final String currencyCode;
    private final TextAlignment textAlignment;

    public PassbookField(JSONObject json) throws JSONException {
        key = json.getString("key");
        // optString with a null fallback gives null for an absent key, so the null checks in
        // getFormattedValue can tell a missing style or code from a given one.
        label = json.optString("label", null);
        // Non-string values become text: the number 12.5 is stored as "12.5" and parsed back when
        // a currency code is present.
        value = json.isNull("value") ? null : json.get("value").toString();
        attributedValue = json.optString("attributedValue", null);
        dateStyle = json.optString("dateStyle", null);
        currencyCode = json.optString("currencyCode", null);
        // A missing alignment falls back to Natural; a name that is not one of the four constants
        // makes valueOf throw IllegalArgumentException.
        textAlignment = TextAlignment.valueOf(json.optString("textAlignment", TextAlignment.PKTextAlignmentNatural.name()));
    }

    /**
     * Must read the values in exactly the order writeToParcel writes them, or they land in the
     * wrong fields.
     */
    private PassbookField(Parcel in) {
        key = in.readString();
        label = in.readString();
        value = in.readString();
        attributedValue = in.readString();
        dateStyle = in.readString();
        currencyCode = in.readString();
        textAlignment = TextAlignment.valueOf(in.readString());
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getAttributedValue() {
        return attributedValue;
    }

    public TextAlignment getTextAlignment() {
        return textAlignment;
    }

    public CharSequence getFormattedValue() throws ParseException {
        if (value == null) {
            return null;
        }
        // The date style is checked first, so a field with both a date style and a currency code
        // is shown as a date.
        if (dateStyle != null) {
            // Short, Long and Full map to the matching DateFormat styles; any other name, such as
            // PKDateStyleMedium, gives MEDIUM.
            int style = dateStyle.equals("PKDateStyleShort") ? DateFormat.SHORT
                    : dateStyle.equals("PKDateStyleLong") ? DateFormat.LONG
                    : dateStyle.equals("PKDateStyleFull") ? DateFormat.FULL
                    : DateFormat.MEDIUM;
            return DateFormat.getDateInstance(style).format(ISODateFormatter.parse(value));
        }
        if (currencyCode != null) {
            NumberFormat format = NumberFormat.getCurrencyInstance();
            // Currency.getInstance throws IllegalArgumentException for an unknown code.
            format.setCurrency(Currency.getInstance(currencyCode));
            // For example, "12.5" with code "EUR" is formatted in the device locale's currency
            // pattern with the euro as currency; a non-numeric value makes parseDouble throw
            // NumberFormatException.
            return format.format(Double.parseDouble(value));
        }
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PassbookField && key.equals(((PassbookField) other).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(key);
        out.writeString(label);
        out.writeString(value);
        out.writeString(attributedValue);
        out.writeString(dateStyle);
        out.writeString(currencyCode);
        out.writeString(textAlignment.name());
    }

    public static final Creator<PassbookField> CREATOR = new Creator<PassbookField>() {
        @Override
        public PassbookField createFromParcel(Parcel in) {
            return new PassbookField(in);
        }

        @Override
        public PassbookField[] newArray(int size) {
            return new PassbookField[size];
        }
    };

    public enum TextAlignment { PKTextAlignmentLeft, PKTextAlignmentCenter, PKTextAlignmentRight, PKTextAlignmentNatural }
}
