/*
 * Builds a pass model from a server JSON payload, whose root holds a "pass" object with metadata
 * and a nested "data" object with appearance, fields, barcodes, beacons and locations. It also
 * carries that model between Android components as a Parcelable. The JSON constructor fills the
 * fields, writeToParcel packs them into a single Bundle, and the Parcel constructor reads that
 * Bundle back by the same KEY_ constants, so those keys are the contract both paths share. Most
 * optional values are stored only when present and stay null otherwise, while the raw root object
 * is kept for re-parcelling and for getBarcode. Equality and hashing rest only on the serial
 * number, and the compare methods check one field's value against the matching field in one of the
 * five field lists.
 */
package re.notifica.passbook;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import re.notifica.util.ISODateFormatter;
import re.notifica.util.Log;

public class Passbook implements Parcelable {

    /**
     * Tag passed to Log when either constructor fails to parse a date, the payload or userInfo.
     */
    private static final String TAG = "Passbook";
    /**
     * Color.parseColor turns the hex text into a packed ARGB int once, when the class loads.
     */
    public static final int BACKFIELDS_COLOR = Color.parseColor("#77777A");
    /**
     * These keys name entries both in the pass JSON and in the parcel Bundle; KEY_ORIGINAL_PAYLOAD
     * is used only in the Bundle.
     */
    private static final String KEY_ID = "_id";
    private static final String KEY_PASS = "pass";
    private static final String KEY_APPLICATION = "application";
    private static final String KEY_SERIAL_NUMBER = "serial";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_ORIGINAL_PAYLOAD = "original_payload";

    /**
     * Holds the whole root object handed to the JSON constructor, not only its "pass" part.
     * writeToParcel stores its text and getBarcode reads from it, so both expect it to be
     * non-null.
     */
    private JSONObject originalPayload;
    private String id;
    private String application;

    /**
     * Defaults to 1 when the JSON or the Bundle has no version.
     */
    private int version;
    /**
     * On the JSON path this field, template and googlePaySaveLink come from optString without a
     * default, so a missing key gives an empty string rather than null.
     */
    private String passbook;
    private String template;
    private String googlePaySaveLink;
    /**
     * Stays null when the key is absent or its text fails to parse, unlike date.
     */
    private Date lastUpdated;
    /**
     * A ParseException in either constructor replaces this with the current time instead of
     * leaving it null.
     */
    private Date date;
    private String serialNumber;
    private String description;
    private String appLaunchURL;
    /**
     * Null means the key was absent, JSON null or not an array; an empty JSON array gives a
     * zero-length array instead.
     */
    private int[] associatedStoreIdentifiers = null;
    /**
     * Null when the key is missing or holds something other than a JSON object, since
     * optJSONObject is used.
     */
    private JSONObject userInfo = null;
    /**
     * Kept as raw text; nothing here parses it into a Date.
     */
    private String expirationDate;
    private boolean voided;

    private ArrayList<PassbookBeacon> beacons;
    private ArrayList<PassbookLocation> locations;

    /**
     * Boxed so that null can mark an absent value; writeToParcel relies on that to skip the key.
     */
    private Double maxDistance;
    private String relevantDate;
    /**
     * Filled either from the "barcodes" array or from a single "barcode" object, which is wrapped
     * into a one-element list.
     */
    private ArrayList<PassbookBarcode> barcodes;
    private String backgroundColor;
    private String foregroundColor;
    private String groupingIdentifier;
    private String labelColor;
    private String logoText;
    private boolean suppressStripShine;
    /**
     * Read together with webServiceURL: the JSON constructor reads this token only when a web
     * service URL is present.
     */
    private String authenticationToken;
    private String webServiceURL;
    private PassbookNFC nfc;

    /**
     * Stays null when the type code is missing or is not one of the codes setPassbookType(String)
     * knows.
     */
    private PassbookType passbookType;
    private ArrayList<PassbookField> auxiliaryFields;
    private ArrayList<PassbookField> backFields;
    private ArrayList<PassbookField> headerFields;
    private ArrayList<PassbookField> primaryFields;
    private ArrayList<PassbookField> secondaryFields;
    /**
     * Set by TransitType.valueOf, so it only ever holds a constant whose name matched the JSON
     * text exactly.
     */
    private TransitType transitType;

    private String background;
    private String thumbnail;
    private String logo;
    private String icon;
    private String strip;
    private String footer;

    /**
     * On the JSON path these keys are looked up in the nested "data" object, but in the Bundle
     * they sit at top level next to the pass metadata.
     */
    private static final String KEY_ASSOCIATED_STORE_IDENTIFIERS = "associatedStoreIdentifiers";
    private static final String KEY_USER_INFO = "userInfo";
    private static final String KEY_EXPIRATION_DATE = "expirationDate";
    private static final String KEY_VOIDED = "voided";
    private static final String KEY_BEACONS = "beacons";
    private static final String KEY_LOCATIONS = "locations";
    private static final String KEY_MAX_DISTANCE = "maxDistance";
    /**
     * Used only when parsing JSON; the Bundle stores barcodes under KEY_BARCODES even when they
     * came from a single barcode.
     */
    private static final String KEY_BARCODE = "barcode";
    private static final String KEY_BARCODES = "barcodes";
    private static final String KEY_BACKGROUND_COLOR = "backgroundColor";
    private static final String KEY_FOREGROUND_COLOR = "foregroundColor";
    private static final String KEY_GROUPING_IDENTIFIER = "groupingIdentifier";
    private static final String KEY_LABEL_COLOR = "labelColor";
    private static final String KEY_LOGO_TEXT = "logoText";
    private static final String KEY_SUPPRESS_STRIP_SHINE = "suppressStripShine";
    private static final String KEY_AUTHENTICATION_TOKEN = "authenticationToken";
    private static final String KEY_WEB_SERVICE_URL = "webServiceURL";
    private static final String KEY_NFC = "nfc";
    private static final String KEY_AUXILIARY_FIELDS = "auxiliaryFields";
    private static final String KEY_BACK_FIELDS = "backFields";
    private static final String KEY_HEADER_FIELDS = "headerFields";
    private static final String KEY_PRIMARY_FIELDS = "primaryFields";
    private static final String KEY_SECONDARY_FIELDS = "secondaryFields";
    private static final String KEY_TRANSIT_TYPE = "transitType";
    private static final String KEY_BACKGROUND = "background";
    private static final String KEY_THUMBNAIL = "thumbnail";
    private static final String KEY_LOGO = "logo";
    private static final String KEY_ICON = "icon";
    private static final String KEY_STRIP = "strip";
    private static final String KEY_FOOTER = "footer";
    /**
     * Names the nested object inside "pass" that holds everything except the pass metadata.
     */
    private static final String KEY_DATA = "data";
    private static final String KEY_DATE = "date";
    private static final String KEY_LAST_UPDATED = "lastUpdated";
    private static final String KEY_PASSBOOK = "passbook";
    private static final String KEY_TEMPLATE = "template";
    private static final String KEY_VERSION = "version";
    private static final String KEY_APP_LAUNCH_URL = "appLaunchURL";
    private static final String KEY_RELEVANT_DATE = "relevantDate";
    private static final String KEY_PASSBOOK_TYPE = "passbookType";
    private static final String KEY_GOOGLE_PAY_SAVE_LINK = "googlePaySaveLink";

    /**
     * "pass", and inside it "_id", "application", "serial" and "data", are required; a missing one
     * throws JSONException and no object is built. An unknown transitType name throws
     * IllegalArgumentException instead, which is not caught here.
     */
    public Passbook(JSONObject rootObject) throws JSONException {

        // getJSONObject throws when "pass" is missing or is not an object, so nothing below runs
        // on such a payload.
        JSONObject passJSON = rootObject.getJSONObject(KEY_PASS);

        this.originalPayload = rootObject;

        // Parse date
        try {
            // Only ParseException is caught; the fallback time is the moment this constructor
            // runs, not anything taken from the payload.
            this.date = ISODateFormatter.parse(passJSON.optString(KEY_DATE, null));
        } catch (ParseException e) {
            Log.e(TAG, "error parsing date from JSON", e);
            this.date = new Date();
        }

        // Parse last updated
        if (passJSON.optString(KEY_LAST_UPDATED, null) != null) {
            try {
                this.lastUpdated = ISODateFormatter.parse(passJSON.optString(KEY_LAST_UPDATED, null));
            } catch (ParseException e) {
                Log.e(TAG, "error parsing last updated from JSON", e);
            }
        }

        // getString throws JSONException on a missing key, which makes id, application and serial
        // mandatory.
        this.id = passJSON.getString(KEY_ID);
        this.application = passJSON.getString(KEY_APPLICATION);
        // For example {"version": 2} gives 2, and a pass with no version gives 1.
        this.version = passJSON.optInt(KEY_VERSION, 1);
        this.passbook = passJSON.optString(KEY_PASSBOOK);
        this.template = passJSON.optString(KEY_TEMPLATE);
        this.googlePaySaveLink = passJSON.optString(KEY_GOOGLE_PAY_SAVE_LINK);
        // The type is one of the codes of setPassbookType(String); a missing one leaves it null.
        this.setPassbookType(passJSON.optString(KEY_PASSBOOK_TYPE));
        // Must be set before the barcode blocks below, because each PassbookBarcode is built with
        // getSerialNumber(); moving this later would hand them null.
        this.serialNumber = passJSON.getString(KEY_SERIAL_NUMBER);
        // Every key below is read from this nested object, not from passJSON; a missing "data"
        // throws.
        final JSONObject data = passJSON.getJSONObject(KEY_DATA);

        // Testing has and isNull together means a missing key and an explicit JSON null both leave
        // the field null; the same guard repeats for most keys below.
        if (data.has(KEY_DESCRIPTION) && !data.isNull(KEY_DESCRIPTION)) {
            this.description = data.getString(KEY_DESCRIPTION);
        }

        // optString gives an empty string for a missing key, so appLaunchURL is never null after
        // this, and writeToParcel always stores it.
        this.appLaunchURL = data.optString(KEY_APP_LAUNCH_URL);
        if (data.has(KEY_ASSOCIATED_STORE_IDENTIFIERS) && !data.isNull(KEY_ASSOCIATED_STORE_IDENTIFIERS)) {
            // optJSONArray returns null for a value that is not an array, which leaves the field
            // null.
            JSONArray array = data.optJSONArray(KEY_ASSOCIATED_STORE_IDENTIFIERS);
            if (array != null) {
                this.associatedStoreIdentifiers = new int[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    // Each element must convert to an int, or getInt throws JSONException and the
                    // whole constructor fails.
                    this.associatedStoreIdentifiers[i] = array.getInt(i);
                }
            }
        }
        // Null when the key is missing or the value is not a JSON object.
        this.userInfo = data.optJSONObject(KEY_USER_INFO);
        if (data.has(KEY_EXPIRATION_DATE) && !data.isNull(KEY_EXPIRATION_DATE)) {
            this.expirationDate = data.optString(KEY_EXPIRATION_DATE);
        }
        // Missing or unreadable values count as not voided.
        this.voided = data.optBoolean(KEY_VOIDED, false);

        // Beacons
        if (data.has(KEY_BEACONS) && !data.isNull(KEY_BEACONS)) {
            JSONArray array = data.optJSONArray(KEY_BEACONS);
            if (array != null) {
                // Sized to the array length; each element must be a JSON object or getJSONObject
                // throws, and its parsing is left to PassbookBeacon.
                this.beacons = new ArrayList<PassbookBeacon>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    this.beacons.add(new PassbookBeacon(array.getJSONObject(i)));
                }
            }
        }

        // Locations
        if (data.has(KEY_LOCATIONS) && !data.isNull(KEY_LOCATIONS)) {
            JSONArray array = data.optJSONArray(KEY_LOCATIONS);
            if (array != null) {
                // Same rules as beacons: a list sized to the array, one PassbookLocation per
                // element, and an object required for each element.
                this.locations = new ArrayList<PassbookLocation>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    this.locations.add(new PassbookLocation(array.getJSONObject(i)));
                }
            }
        }

        if (data.has(KEY_MAX_DISTANCE) && !data.isNull(KEY_MAX_DISTANCE)) {
            // optDouble returns NaN when the value cannot be read as a number, so a present but
            // non-numeric maxDistance ends up NaN rather than null.
            this.maxDistance = data.optDouble(KEY_MAX_DISTANCE);
        }

        if (data.has(KEY_RELEVANT_DATE) && !data.isNull(KEY_RELEVANT_DATE)) {
            this.relevantDate = data.optString(KEY_RELEVANT_DATE);
        }

        // The single barcode is used only when there is no "barcodes" key at all, so at most one
        // of these two blocks fills the list. A "barcodes" key holding JSON null skips both,
        // leaving barcodes null even if "barcode" is present, and a JSON null "barcode" makes
        // getJSONObject throw.
        if (data.has(KEY_BARCODE) && !data.has(KEY_BARCODES)) {
            this.barcodes = new ArrayList<PassbookBarcode>();
            this.barcodes.add(new PassbookBarcode(data.getJSONObject(KEY_BARCODE), this.getSerialNumber()));
        }

        // Barcodes
        if (data.has(KEY_BARCODES) && !data.isNull(KEY_BARCODES)) {
            // The list is created before the array check, so a "barcodes" value that is not an
            // array gives an empty list rather than null; for example "barcodes": "x" yields size
            // 0.
            this.barcodes = new ArrayList<PassbookBarcode>();
            JSONArray array = data.optJSONArray(KEY_BARCODES);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    this.barcodes.add(new PassbookBarcode(array.getJSONObject(i), this.getSerialNumber()));
                }
            }
        }

        // Colours are kept as the raw text from the payload; nothing here converts them to ints.
        if (data.has(KEY_BACKGROUND_COLOR) && !data.isNull(KEY_BACKGROUND_COLOR)) {
            this.backgroundColor = data.optString(KEY_BACKGROUND_COLOR);
        }

        if (data.has(KEY_FOREGROUND_COLOR) && !data.isNull(KEY_FOREGROUND_COLOR)) {
            this.foregroundColor = data.optString(KEY_FOREGROUND_COLOR);
        }

        if (data.has(KEY_GROUPING_IDENTIFIER) && !data.isNull(KEY_GROUPING_IDENTIFIER)) {
            this.groupingIdentifier = data.optString(KEY_GROUPING_IDENTIFIER);
        }

        if (data.has(KEY_LABEL_COLOR) && !data.isNull(KEY_LABEL_COLOR)) {
            this.labelColor = data.optString(KEY_LABEL_COLOR);
        }

        if (data.has(KEY_LOGO_TEXT) && !data.isNull(KEY_LOGO_TEXT)) {
            this.logoText = data.optString(KEY_LOGO_TEXT);
        }

        // Defaults to false when absent.
        this.suppressStripShine = data.optBoolean(KEY_SUPPRESS_STRIP_SHINE, false);

        // Only the URL's presence is tested; once it is there, "authenticationToken" must exist
        // too, or getString throws and the constructor fails.
        if (data.has(KEY_WEB_SERVICE_URL)) {
            this.authenticationToken = data.getString(KEY_AUTHENTICATION_TOKEN);
            this.webServiceURL = data.getString(KEY_WEB_SERVICE_URL);
        }

        if (data.has(KEY_NFC) && !data.isNull(KEY_NFC)) {
            // The value must be a JSON object; its contents are parsed by PassbookNFC.
            this.nfc = new PassbookNFC(data.getJSONObject(KEY_NFC));
        }

        // Auxiliary Fields
        if (data.has(KEY_AUXILIARY_FIELDS) && !data.isNull(KEY_AUXILIARY_FIELDS)) {
            // All five field lists are parsed the same way: one PassbookField per element, each
            // element a JSON object. Unlike barcodes, a value that is not an array leaves the list
            // null.
            JSONArray array = data.optJSONArray(KEY_AUXILIARY_FIELDS);
            if (array != null) {
                this.auxiliaryFields = new ArrayList<PassbookField>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    this.auxiliaryFields.add(new PassbookField(array.getJSONObject(i)));
                }
            }
        }

        // Back Fields
        if (data.has(KEY_BACK_FIELDS) && !data.isNull(KEY_BACK_FIELDS)) {
            JSONArray array = data.optJSONArray(KEY_BACK_FIELDS);
            if (array != null) {
                this.backFields = new ArrayList<PassbookField>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    this.backFields.add(new PassbookField(array.getJSONObject(i)));
                }
            }
        }

        // Header Fields
        if (data.has(KEY_HEADER_FIELDS) && !data.isNull(KEY_HEADER_FIELDS)) {
            JSONArray array = data.optJSONArray(KEY_HEADER_FIELDS);
            if (array != null) {
                this.headerFields = new ArrayList<PassbookField>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    this.headerFields.add(new PassbookField(array.getJSONObject(i)));
                }
            }
        }

        // Primary Fields
        if (data.has(KEY_PRIMARY_FIELDS) && !data.isNull(KEY_PRIMARY_FIELDS)) {
            JSONArray array = data.optJSONArray(KEY_PRIMARY_FIELDS);
            if (array != null) {
                this.primaryFields = new ArrayList<PassbookField>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    this.primaryFields.add(new PassbookField(array.getJSONObject(i)));
                }
            }
        }

        // Secondary Fields
        if (data.has(KEY_SECONDARY_FIELDS) && !data.isNull(KEY_SECONDARY_FIELDS)) {
            JSONArray array = data.optJSONArray(KEY_SECONDARY_FIELDS);
            if (array != null) {
                this.secondaryFields = new ArrayList<PassbookField>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    this.secondaryFields.add(new PassbookField(array.getJSONObject(i)));
                }
            }
        }


        if (data.has(KEY_TRANSIT_TYPE) && !data.isNull(KEY_TRANSIT_TYPE)) {
            // valueOf needs the exact constant name, for example "PKTransitTypeTrain"; any other
            // text, including a different case, throws IllegalArgumentException.
            this.transitType = TransitType.valueOf(data.getString(KEY_TRANSIT_TYPE));
        }

        // Image references are stored as the strings given and are not checked or resolved here.
        if (data.has(KEY_BACKGROUND) && !data.isNull(KEY_BACKGROUND)) {
            this.background = data.getString(KEY_BACKGROUND);
        }
        if (data.has(KEY_THUMBNAIL) && !data.isNull(KEY_THUMBNAIL)) {
            this.thumbnail = data.getString(KEY_THUMBNAIL);
        }
        if (data.has(KEY_LOGO) && !data.isNull(KEY_LOGO)) {
            this.logo = data.getString(KEY_LOGO);
        }
        if (data.has(KEY_ICON) && !data.isNull(KEY_ICON)) {
            this.icon = data.getString(KEY_ICON);
        }
        if (data.has(KEY_STRIP) && !data.isNull(KEY_STRIP)) {
            this.strip = data.getString(KEY_STRIP);
        }
        if (data.has(KEY_FOOTER) && !data.isNull(KEY_FOOTER)) {
            this.footer = data.getString(KEY_FOOTER);
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Every value goes into one Bundle written with writeBundle, so the Parcel constructor has
        // to read back exactly one Bundle. Because entries are keyed, the order of the puts does
        // not matter.
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ID, this.getId());
        bundle.putString(KEY_APPLICATION, this.getApplication());
        bundle.putInt(KEY_VERSION, this.getVersion());
        bundle.putString(KEY_PASSBOOK, this.getPassbook());
        bundle.putString(KEY_TEMPLATE, this.getTemplate());
        bundle.putString(KEY_GOOGLE_PAY_SAVE_LINK, this.getGooglePaySaveLink());
        // The root payload travels as JSON text and is reparsed on the other side; originalPayload
        // has to be non-null here.
        bundle.putString(KEY_ORIGINAL_PAYLOAD, this.getOriginalPayload().toString());
        // Dates travel as ISO text through the same formatter that parses them back in the Parcel
        // constructor.
        bundle.putString(KEY_DATE, ISODateFormatter.format(this.getDate()));
        // Written only when set, so the reader's null check on the string leaves lastUpdated null.
        if (this.getLastUpdated() != null)
            bundle.putString(KEY_LAST_UPDATED, ISODateFormatter.format(this.getLastUpdated()));
        bundle.putString(KEY_SERIAL_NUMBER, this.getSerialNumber());
        // Put even when null; the reader gets null back either way.
        bundle.putString(KEY_DESCRIPTION, this.getDescription());

        // Optional values are written only when non-null. The reader guards each with containsKey,
        // so a key that was never written leaves its field null.
        if (this.getAppLaunchURL() != null) bundle.putString(KEY_APP_LAUNCH_URL, this.getAppLaunchURL());
        if (this.getAssociatedStoreIdentifiers() != null) bundle.putIntArray(KEY_ASSOCIATED_STORE_IDENTIFIERS, this.getAssociatedStoreIdentifiers());
        if (this.getUserInfo() != null) bundle.putString(KEY_USER_INFO, this.getUserInfo().toString());
        if (this.getExpirationDate() != null) bundle.putString(KEY_EXPIRATION_DATE, this.getExpirationDate());

        bundle.putBoolean(KEY_VOIDED, this.isVoided());
        if (this.getBeacons() != null) bundle.putParcelableArrayList(KEY_BEACONS, this.getBeacons());
        if (this.getLocations() != null)
            bundle.putParcelableArrayList(KEY_LOCATIONS, this.getLocations());
        // The null check comes first because putDouble takes a primitive and unboxing null would
        // fail.
        if (this.getMaxDistance() != null) bundle.putDouble(KEY_MAX_DISTANCE, this.getMaxDistance());
        if (this.getRelevantDate() != null) bundle.putString(KEY_RELEVANT_DATE, this.getRelevantDate());
        // Barcodes always go under the plural key, whether they came from a single barcode or from
        // an array.
        if (this.getBarcodes() != null) bundle.putParcelableArrayList(KEY_BARCODES, this.getBarcodes());
        if (this.getBackgroundColor() != null) bundle.putString(KEY_BACKGROUND_COLOR, this.getBackgroundColor());
        if (this.getForegroundColor() != null) bundle.putString(KEY_FOREGROUND_COLOR, this.getForegroundColor());
        if (this.getGroupingIdentifier() != null) bundle.putString(KEY_GROUPING_IDENTIFIER, this.getGroupingIdentifier());
        if (this.getLabelColor() != null) bundle.putString(KEY_LABEL_COLOR, this.getLabelColor());
        if (this.getLogoText() != null) bundle.putString(KEY_LOGO_TEXT, this.getLogoText());
        bundle.putBoolean(KEY_SUPPRESS_STRIP_SHINE, this.isSuppressStripShine());
        if (this.getAuthenticationToken() != null) bundle.putString(KEY_AUTHENTICATION_TOKEN, this.getAuthenticationToken());
        if (this.getWebServiceURL() != null) bundle.putString(KEY_WEB_SERVICE_URL, this.getWebServiceURL());
        if (this.getNfc() != null) bundle.putParcelable(KEY_NFC, this.getNfc());
        // Both enums go in through putSerializable and are cast back when read.
        if (this.passbookType != null) bundle.putSerializable(KEY_PASSBOOK_TYPE, this.getPassbookType());
        if (this.getAuxiliaryFields() != null) bundle.putParcelableArrayList(KEY_AUXILIARY_FIELDS, this.getAuxiliaryFields());
        if (this.getBackFields() != null) bundle.putParcelableArrayList(KEY_BACK_FIELDS, new ArrayList<PassbookField>(this.getBackFields()));
        if (this.getHeaderFields() != null) bundle.putParcelableArrayList(KEY_HEADER_FIELDS, new ArrayList<PassbookField>(this.getHeaderFields()));
        if (this.getPrimaryFields() != null) bundle.putParcelableArrayList(KEY_PRIMARY_FIELDS, new ArrayList<PassbookField>(this.getPrimaryFields()));
        if (this.getSecondaryFields() != null) bundle.putParcelableArrayList(KEY_SECONDARY_FIELDS, new ArrayList<PassbookField>(this.getSecondaryFields()));
        if (this.getTransitType() != null) bundle.putSerializable(KEY_TRANSIT_TYPE, this.getTransitType());
        if (this.getBackground() != null) bundle.putString(KEY_BACKGROUND, this.getBackground());
        if (this.getThumbnail() != null) bundle.putString(KEY_THUMBNAIL, this.getThumbnail());
        if (this.getLogo() != null) bundle.putString(KEY_LOGO, this.getLogo());
        if (this.getIcon() != null) bundle.putString(KEY_ICON, this.getIcon());
        if (this.getStrip() != null) bundle.putString(KEY_STRIP, this.getStrip());
        if (this.getFooter() != null) bundle.putString(KEY_FOOTER, this.getFooter());


        out.writeBundle(bundle);
    }

    /**
     * Mirrors writeToParcel key for key and is reached through CREATOR.
     */
    public Passbook(Parcel parcel) {

        // Passing this class's loader lets the Bundle unmarshal the nested Parcelables (beacons,
        // locations, barcodes, fields, NFC) when they are read below.
        Bundle bundle = parcel.readBundle(Passbook.class.getClassLoader());

        try {
            // A failed parse is only logged and leaves originalPayload null.
            this.originalPayload = new JSONObject(bundle.getString(KEY_ORIGINAL_PAYLOAD));
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing original payload back to JSONObject.", e);
        }

        // Parse date
        try {
            // Uses the same current-time fallback as the JSON constructor.
            this.date = ISODateFormatter.parse(bundle.getString(KEY_DATE));
        } catch (ParseException e) {
            Log.e(TAG, "error parsing date from parcel", e);
            this.date = new Date();
        }

        // Parse last updated
        if (bundle.getString(KEY_LAST_UPDATED) != null) {
            try {
                this.lastUpdated = ISODateFormatter.parse(bundle.getString(KEY_LAST_UPDATED));
            } catch (ParseException e) {
                Log.e(TAG, "error parsing last updated from parcel", e);
            }
        }
        
        this.id = bundle.getString(KEY_ID);
        this.application = bundle.getString(KEY_APPLICATION);
        // Falls back to 1 when the Bundle has no version entry.
        this.version = bundle.getInt(KEY_VERSION, 1);
        this.passbook = bundle.getString(KEY_PASSBOOK);
        this.template = bundle.getString(KEY_TEMPLATE);
        this.googlePaySaveLink = bundle.getString(KEY_GOOGLE_PAY_SAVE_LINK);
        this.serialNumber = bundle.getString(KEY_SERIAL_NUMBER);
        this.description = bundle.getString(KEY_DESCRIPTION);

        // These containsKey guards match the null checks in writeToParcel, so absent values stay
        // null instead of taking Bundle defaults.
        if (bundle.containsKey(KEY_APP_LAUNCH_URL)) this.appLaunchURL = bundle.getString(KEY_APP_LAUNCH_URL);
        if (bundle.containsKey(KEY_ASSOCIATED_STORE_IDENTIFIERS)) this.associatedStoreIdentifiers = bundle.getIntArray(KEY_ASSOCIATED_STORE_IDENTIFIERS);
        if (bundle.containsKey(KEY_USER_INFO)) {
            try {
                // userInfo was stored as JSON text; if it fails to parse, it stays null and a
                // warning is logged.
                this.userInfo = new JSONObject(bundle.getString(KEY_USER_INFO));
            } catch (JSONException e) {
                Log.w(TAG, "Error parsing userInfo string to JSON", e);
            }
        }
        if (bundle.containsKey(KEY_EXPIRATION_DATE)) this.expirationDate = bundle.getString(KEY_EXPIRATION_DATE);

        this.voided = bundle.getBoolean(KEY_VOIDED, false);
        if (bundle.containsKey(KEY_BEACONS)) this.beacons = bundle.getParcelableArrayList(KEY_BEACONS);
        if (bundle.containsKey(KEY_LOCATIONS)) this.locations = bundle.getParcelableArrayList(KEY_LOCATIONS);
        // getDouble returns a primitive, and boxing it only when the key exists keeps an absent
        // maxDistance null rather than 0.0.
        if (bundle.containsKey(KEY_MAX_DISTANCE)) this.maxDistance = bundle.getDouble(KEY_MAX_DISTANCE);
        if (bundle.containsKey(KEY_RELEVANT_DATE)) this.relevantDate = bundle.getString(KEY_RELEVANT_DATE);
        if (bundle.containsKey(KEY_BARCODES)) this.barcodes = bundle.getParcelableArrayList(KEY_BARCODES);
        if (bundle.containsKey(KEY_BACKGROUND_COLOR)) this.backgroundColor = bundle.getString(KEY_BACKGROUND_COLOR);
        if (bundle.containsKey(KEY_FOREGROUND_COLOR)) this.foregroundColor = bundle.getString(KEY_FOREGROUND_COLOR);
        if (bundle.containsKey(KEY_GROUPING_IDENTIFIER)) this.groupingIdentifier = bundle.getString(KEY_GROUPING_IDENTIFIER);
        if (bundle.containsKey(KEY_LABEL_COLOR)) this.labelColor = bundle.getString(KEY_LABEL_COLOR);
        if (bundle.containsKey(KEY_LOGO_TEXT)) this.logoText = bundle.getString(KEY_LOGO_TEXT);

        // Without a default argument, getBoolean gives false for a missing key, which matches the
        // JSON default.
        this.suppressStripShine = bundle.getBoolean(KEY_SUPPRESS_STRIP_SHINE);

        if (bundle.containsKey(KEY_AUTHENTICATION_TOKEN)) this.authenticationToken = bundle.getString(KEY_AUTHENTICATION_TOKEN);
        if (bundle.containsKey(KEY_WEB_SERVICE_URL)) this.webServiceURL = bundle.getString(KEY_WEB_SERVICE_URL);
        if (bundle.containsKey(KEY_NFC)) this.nfc = (PassbookNFC) bundle.getParcelable(KEY_NFC);
        // getSerializable returns a Serializable, so the casts restore the enum types written by
        // writeToParcel.
        if (bundle.containsKey(KEY_PASSBOOK_TYPE)) this.passbookType = (PassbookType) bundle.getSerializable(KEY_PASSBOOK_TYPE);
        if (bundle.containsKey(KEY_AUXILIARY_FIELDS)) this.auxiliaryFields = bundle.getParcelableArrayList(KEY_AUXILIARY_FIELDS);
        if (bundle.containsKey(KEY_BACK_FIELDS)) this.backFields = bundle.getParcelableArrayList(KEY_BACK_FIELDS);
        if (bundle.containsKey(KEY_HEADER_FIELDS)) this.headerFields = bundle.getParcelableArrayList(KEY_HEADER_FIELDS);
        if (bundle.containsKey(KEY_PRIMARY_FIELDS)) this.primaryFields = bundle.getParcelableArrayList(KEY_PRIMARY_FIELDS);
        if (bundle.containsKey(KEY_SECONDARY_FIELDS)) this.secondaryFields = bundle.getParcelableArrayList(KEY_SECONDARY_FIELDS);
        if (bundle.containsKey(KEY_TRANSIT_TYPE)) this.transitType = (TransitType) bundle.getSerializable(KEY_TRANSIT_TYPE);

        if (bundle.containsKey(KEY_BACKGROUND)) this.background = bundle.getString(KEY_BACKGROUND);
        if (bundle.containsKey(KEY_THUMBNAIL)) this.thumbnail = bundle.getString(KEY_THUMBNAIL);
        if (bundle.containsKey(KEY_LOGO)) this.logo = bundle.getString(KEY_LOGO);
        if (bundle.containsKey(KEY_ICON)) this.icon = bundle.getString(KEY_ICON);
        if (bundle.containsKey(KEY_STRIP)) this.strip = bundle.getString(KEY_STRIP);
        if (bundle.containsKey(KEY_FOOTER)) this.footer = bundle.getString(KEY_FOOTER);

    }

    /**
     * This finds the stored field through indexOf, so matching follows PassbookField.equals. It
     * returns true only when that stored field has a non-null value equal to the given field's
     * value. A missing match, or a pass without that list, gives false.
     */
    private boolean compareField(List<PassbookField> list, PassbookField field) {

        boolean toReturn = false;

        int indexOf = list != null ? list.indexOf(field) : -1;
        if (indexOf > -1) {
            PassbookField field1 = list.get(indexOf);
            if (field1.getValue() != null) {
                // The given field's value is dereferenced without a null check, so callers must
                // pass a field with a non-null value whenever a stored match with a value may
                // exist.
                if (field.getValue().equals(field1.getValue())) {
                    toReturn = true;
                }
            }
        }

        return toReturn;
    }

    /**
     * Each of these five methods checks a single list; a pass whose list was never parsed gives
     * false.
     */
    public boolean compareAuxiliaryField(PassbookField field) {
        return compareField(this.auxiliaryFields, field);
    }

    public boolean compareBackField(PassbookField field) {
        return compareField(this.backFields, field);
    }

    public boolean compareHeaderField(PassbookField field) {
        return compareField(this.headerFields, field);
    }

    public boolean comparePrimaryField(PassbookField field) {
        return compareField(this.primaryFields, field);
    }

    public boolean compareSecondaryField(PassbookField field) {
        return compareField(this.secondaryFields, field);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances: createFromParcel hands the parcel
     * to the Parcel constructor, and newArray makes typed arrays for parcelled collections.
     */
    public static Creator<Passbook> CREATOR = new Creator<Passbook>() {
        public Passbook createFromParcel(Parcel in) {
            return new Passbook(in);
        }
        public Passbook[] newArray(int size) {
            return new Passbook[size];
        }
    };

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;

        if (obj instanceof Passbook) {
            Passbook pass = (Passbook) obj;
            return this.serialNumber.equals(pass.serialNumber);
        }

        return false;

    }

    @Override
    public int hashCode() {
        // Derived from the serial number alone, so objects that equals treats as equal share a
        // hash.
        return this.serialNumber.hashCode();
    }

    public String getAppLaunchURL() {
        return this.appLaunchURL;
    }

    public String getApplication() {
        return application;
    }

    /**
     * Returns the internal array itself, so changes a caller makes show up in this pass; the list
     * getters below likewise return the live lists.
     */
    public int[] getAssociatedStoreIdentifiers() {
        return associatedStoreIdentifiers;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public ArrayList<PassbookField> getAuxiliaryFields() {
        return auxiliaryFields;
    }

    public ArrayList<PassbookField> getBackFields() {
        return backFields;
    }

    public String getBackground() {
        return background;
    }

    public String getBackgroundColor() { return backgroundColor; }

    /**
     * Reads "barcode" straight from the raw "pass" object, not from "data" and not from the parsed
     * barcodes list. optString gives an empty string for a missing key, so barcode is null only
     * when the payload has no "pass" object; the method never returns null.
     */
    public String getBarcode() {
        String barcode = null;
        JSONObject pass = this.getOriginalPayload().optJSONObject("pass");
        if (pass != null) {
            barcode = pass.optString("barcode");
        }
        return barcode != null ? barcode : "";
    }

    public ArrayList<PassbookBarcode> getBarcodes() {
        return barcodes;
    }

    public ArrayList<PassbookBeacon> getBeacons() {
        return beacons;
    }

    public Date getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getExpirationDate() {
        return this.expirationDate;
    }

    public String getFooter() { return footer; }

    public String getForegroundColor() { return foregroundColor; }

    public String getGooglePaySaveLink() { return this.googlePaySaveLink; }

    public String getGroupingIdentifier() { return groupingIdentifier; }

    public ArrayList<PassbookField> getHeaderFields() {
        return headerFields;
    }

    public String getIcon() { return icon; }

    public String getId() {
        return id;
    }

    public String getLabelColor() { return labelColor; }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public ArrayList<PassbookLocation> getLocations() {
        return this.locations;
    }

    public String getLogo() { return logo; }

    public String getLogoText() { return logoText; }

    public Double getMaxDistance() {
        return maxDistance;
    }

    public PassbookNFC getNfc() {
        return nfc;
    }

    public JSONObject getOriginalPayload() {
        return originalPayload;
    }

    public String getPassbook() {
        return this.passbook;
    }

    public PassbookType getPassbookType() {
        return passbookType;
    }

    /**
     * This maps each type to the short code accepted by setPassbookType(String). For example,
     * STORE_CARD becomes "card". A pass without a type gives null.
     */
    public String getPassbookTypeString() {
        // The early return is needed because switching on a null enum throws NullPointerException.
        if (this.getPassbookType() == null) return null;
        switch (this.getPassbookType()) {
            case STORE_CARD: return "card";
            case COUPON: return "coupon";
            case EVENT_TICKET: return "ticket";
            case BOARDING_PASS: return "boarding";
            case GENERIC: return "generic";
        }
        // No constant reaches this, since all five are listed; the return keeps the method
        // compiling.
        return null;
    }

    public ArrayList<PassbookField> getPrimaryFields() {
        return primaryFields;
    }

    public String getRelevantDate() {
        return this.relevantDate;
    }

    public ArrayList<PassbookField> getSecondaryFields() {
        return secondaryFields;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public String getStrip() { return strip; }

    public String getTemplate() {
        return this.template;
    }

    public String getThumbnail() { return thumbnail; }

    public TransitType getTransitType() { return this.transitType; }

    public JSONObject getUserInfo() {
        return this.userInfo;
    }

    public int getVersion() {
        return this.version;
    }

    public String getWebServiceURL() {
        return this.webServiceURL;
    }

    public boolean isSuppressStripShine() {
        return this.suppressStripShine;
    }

    public boolean isVoided() {
        return this.voided;
    }

    /**
     * Setters store the given value or reference as is, with no checks or copying.
     */
    protected void setAppLaunchURL(String appLaunchURL) {
        this.appLaunchURL = appLaunchURL;
    }

    protected void setApplication(String application) {
        this.application = application;
    }

    protected void setAssociatedStoreIdentifiers(int[] associatedStoreIdentifiers) {
        this.associatedStoreIdentifiers = associatedStoreIdentifiers;
    }

    protected void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    protected void setAuxiliaryFields(ArrayList<PassbookField> auxiliaryFields) {
        this.auxiliaryFields = auxiliaryFields;
    }

    protected void setBackFields(ArrayList<PassbookField> backFields) {
        this.backFields = backFields;
    }

    protected void setBackground(String background) {
        this.background = background;
    }

    protected void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    protected void setBarcodes(ArrayList<PassbookBarcode> barcodes) {
        this.barcodes = barcodes;
    }

    protected void setBeacons(ArrayList<PassbookBeacon> beacons) {
        this.beacons = beacons;
    }

    /**
     * Public, unlike most setters; writeToParcel later formats whatever date is set here.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    protected void setDescription(String description) {
        this.description = description;
    }

    protected void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    protected void setFooter(String footer) {
        this.footer = footer;
    }

    protected void setForegroundColor(String foregroundColor) { this.foregroundColor = foregroundColor; }

    public void setGooglePaySaveLink(String link) { this.googlePaySaveLink = link; }

    protected void setGroupingIdentifier(String groupingIdentifier) { this.groupingIdentifier = groupingIdentifier; }

    protected void setHeaderFields(ArrayList<PassbookField> headerFields) {
        this.headerFields = headerFields;
    }

    protected void setIcon(String icon) {
        this.icon = icon;
    }

    protected void setId(String id) {
        this.id = id;
    }

    protected void setLabelColor(String labelColor) { this.labelColor = labelColor; }

    public void setLastUpdated(Date last_updated) { this.lastUpdated = last_updated; }

    protected void setLocations(ArrayList<PassbookLocation> locations) {
        this.locations = locations;
    }

    protected void setLogo(String logo) {
        this.logo = logo;
    }

    protected void setLogoText(String logoText) { this.logoText = logoText; }

    protected void setMaxDistance(Double maxDistance) {
        this.maxDistance = maxDistance;
    }

    protected void setNfc(PassbookNFC nfc) {
        this.nfc = nfc;
    }

    /**
     * writeToParcel and getBarcode both call methods on this object, so it should stay non-null.
     */
    protected void setOriginalPayload(JSONObject originalPayload) {
        this.originalPayload = originalPayload;
    }

    protected void setPassbook(String passbook) { this.passbook = passbook; }

    public void setPassbookType(PassbookType passbookType) {
        this.passbookType = passbookType;
    }

    /**
     * A switch on a String throws NullPointerException for null; the JSON constructor avoids that
     * because optString yields an empty string for a missing key. Matching is case-sensitive, and
     * an unknown code leaves the current type unchanged rather than clearing it: "ticket" sets
     * EVENT_TICKET, while "Ticket" changes nothing.
     */
    public void setPassbookType(String passbookType) {
        switch (passbookType) {
            case "card": this.passbookType = PassbookType.STORE_CARD; break;
            case "coupon": this.passbookType = PassbookType.COUPON; break;
            case "ticket": this.passbookType = PassbookType.EVENT_TICKET; break;
            case "boarding": this.passbookType = PassbookType.BOARDING_PASS; break;
            case "generic": this.passbookType = PassbookType.GENERIC; break;
        }
    }

    protected void setPrimaryFields(ArrayList<PassbookField> primaryFields) {
        this.primaryFields = primaryFields;
    }

    protected void setRelevantDate(String relevantDate) { this.relevantDate = relevantDate; }

    protected void setSecondaryFields(ArrayList<PassbookField> secondaryFields) {
        this.secondaryFields = secondaryFields;
    }

    /**
     * The serial number drives equals and hashCode, so changing it while the pass sits in a
     * hash-based collection leaves it filed under the old hash.
     */
    protected void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    protected void setStrip(String strip) {
        this.strip = strip;
    }

    protected void setSuppressStripShine(boolean suppressStripShine) {
        this.suppressStripShine = suppressStripShine;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    protected void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    protected void setTransitType(TransitType transitType) {
        this.transitType = transitType;
    }

    protected void setUserInfo(JSONObject userInfo) {
        this.userInfo = userInfo;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    protected void setVoided(boolean voided) {
        this.voided = voided;
    }

    protected void setWebServiceURL(String webServiceURL) {
        this.webServiceURL = webServiceURL;
    }

    /**
     * Adding a constant also needs matching cases in getPassbookTypeString and
     * setPassbookType(String), or the new type has no short code.
     */
    public enum PassbookType { BOARDING_PASS, COUPON, EVENT_TICKET, GENERIC, STORE_CARD }
    /**
     * Constant names double as the accepted JSON text for transitType through valueOf, so renaming
     * one changes which payloads parse.
     */
    public enum TransitType { PKTransitTypeAir, PKTransitTypeBoat, PKTransitTypeBus, PKTransitTypeGeneric, PKTransitTypeTrain }

}
