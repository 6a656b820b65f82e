/*
 * Describes an application's configuration parsed from JSON. It holds an id, a name, optional
 * region and inbox configs, a map of service flags, action categories indexed by name, and user
 * data fields indexed by key. The JSON constructor and toJSONObject use the JSON key names, while
 * writeToParcel and the Parcel constructor move the same data through one Bundle under separate
 * keys. The services, category and field maps are created even when their source is absent, so
 * after either constructor the getters return empty maps rather than null. hasServiceEnabled
 * answers lookups against the services map.
 */
package re.notifica.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import re.notifica.util.Log;

public class NotificareApplicationInfo implements Parcelable {
    private final static String TAG = "NotificareAppInfo";

    /**
     * Bundle keys used only by writeToParcel and the Parcel constructor. They differ from the JSON
     * keys, so a parcel bundle and the JSON shape are not interchangeable.
     */
    private final static String ACTION_CATEGORIES_KEY = "action_categories";
    private final static String ID_KEY = "id";
    private final static String INBOX_CONFIG_KEY = "inbox_config";
    private final static String NAME_KEY = "name";
    private final static String REGION_CONFIG_KEY = "region_config";
    private final static String SERVICES_KEY = "services";
    private final static String USER_DATA_FIELDS_KEY = "userDataFields";

    /**
     * Service names for querying the services map through hasServiceEnabled.
     */
    public static final String SERVICE_KEY_APNS = "apns";
    public static final String SERVICE_KEY_GCM = "gcm";
    public static final String SERVICE_KEY_INBOX = "inbox";
    public static final String SERVICE_KEY_IN_APP_PURCHASE = "inAppPurchase";
    public static final String SERVICE_KEY_LOCATION_SERVICES = "locationServices";
    public static final String SERVICE_KEY_OAUTH2 = "oauth2";
    public static final String SERVICE_KEY_PASSBOOK = "passbook";
    public static final String SERVICE_KEY_RICH_PUSH = "richPush";
    public static final String SERVICE_KEY_STORAGE = "storage";
    public static final String SERVICE_KEY_WEBSOCKETS = "websockets";

    public static Parcelable.Creator<NotificareApplicationInfo> CREATOR = new Parcelable.Creator<NotificareApplicationInfo>() {

        @Override
        public NotificareApplicationInfo createFromParcel(Parcel source) {
            return new NotificareApplicationInfo(source);
        }

        @Override
        public NotificareApplicationInfo[] newArray(int size) {
            return new NotificareApplicationInfo[size];
        }
    };


    /*─────────────────────────────────────────────────────────────────────────────────────────────────
                                               INSTANCE VARIABLES
    ─────────────────────────────────────────────────────────────────────────────────────────────────*/
    private Map<String, JSONObject> actionCategories;
    private String id;
    private NotificareInboxConfig inboxConfig;
    private String name;
    private NotificareRegionConfig regionConfig;
    private Map<String, Boolean> services;
    private Map<String, NotificareUserDataField> userDataFields;


    /*─────────────────────────────────────────────────────────────────────────────────────────────────
                                                     INIT
    ─────────────────────────────────────────────────────────────────────────────────────────────────*/
    public NotificareApplicationInfo(JSONObject jsonObject) throws JSONException {
        // _id is required, so its absence throws JSONException out of the constructor. A missing
        // name becomes the empty string through optString.
        id = jsonObject.getString("_id");
        name = jsonObject.optString("name");

        // A missing or non-object regionConfig leaves the field null. toJSONObject then omits the
        // key, so a round trip keeps it absent.
        JSONObject regionConfigObject = jsonObject.optJSONObject("regionConfig");
        if (regionConfigObject != null) {
            regionConfig = new NotificareRegionConfig(regionConfigObject);
        } else {
            regionConfig = null;
        }

        JSONObject inboxConfigObject = jsonObject.optJSONObject("inboxConfig");
        if (inboxConfigObject != null) {
            inboxConfig = new NotificareInboxConfig(inboxConfigObject);
        } else {
            inboxConfig = null;
        }

        JSONObject servicesObject = jsonObject.optJSONObject("services");
        services = new HashMap<>();
        if (servicesObject != null) {
            Iterator<String> keys = servicesObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getBoolean accepts booleans and the strings "true"/"false" in any case. Any
                // other value throws and aborts construction.
                services.put(key, servicesObject.getBoolean(key));
            }
        }

        // Each array entry must be an object with a "name" string, or the constructor throws.
        actionCategories = new HashMap<>();
        JSONArray actionCategoriesObject = jsonObject.optJSONArray("actionCategories");
        if (actionCategoriesObject != null) {
            for (int i = 0; i < actionCategoriesObject.length(); i++) {
                JSONObject object = actionCategoriesObject.getJSONObject(i);
                actionCategories.put(object.getString("name"), object);
            }
        }

        userDataFields = new HashMap<>();
        JSONArray userDataFieldsObjects = jsonObject.optJSONArray("userDataFields");
        if (userDataFieldsObjects != null) {
            for (int i = 0; i < userDataFieldsObjects.length(); i++) {
                // Fields are indexed by their own key, so when keys repeat the last one in the
                // array wins.
                NotificareUserDataField field = new NotificareUserDataField(userDataFieldsObjects.getJSONObject(i));
                userDataFields.put(field.getKey(), field);
            }
        }
    }


    /*─────────────────────────────────────────────────────────────────────────────────────────────────
                                                GETTERS AND SETTERS
    ─────────────────────────────────────────────────────────────────────────────────────────────────*/
    public Map<String, JSONObject> getActionCategories() {
        return actionCategories;
    }

    public String getId() {
        return id;
    }

    public NotificareInboxConfig getInboxConfig() {
        return inboxConfig;
    }

    public String getName() {
        return name;
    }

    public NotificareRegionConfig getRegionConfig() {
        return regionConfig;
    }

    public Map<String, Boolean> getServices() {
        return services;
    }

    public Map<String, NotificareUserDataField> getUserDataFields() {
        return userDataFields;
    }


    /*─────────────────────────────────────────────────────────────────────────────────────────────────
                                                PUBLIC METHODS
    ─────────────────────────────────────────────────────────────────────────────────────────────────*/
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Absent services count as disabled. For example, services {"inbox": true, "passbook": false}
     * give true for "inbox" and false for both "passbook" and "oauth2".
     */
    public Boolean hasServiceEnabled(String key) {
        if(services == null || !services.containsKey(key))
            return false;

        return services.get(key).booleanValue();
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject applicationInfo = new JSONObject();
        applicationInfo.put("_id", getId());
        applicationInfo.put("name", getName());
        // Absent configs are put as null, which drops the key. This matches the constructor's
        // optJSONObject reads, which treat a missing key as no config.
        applicationInfo.put("regionConfig", getRegionConfig() != null ? getRegionConfig().toJSONObject() : null);
        applicationInfo.put("inboxConfig", getInboxConfig() != null ? getInboxConfig().toJSONObject() : null);
        // Rebuilds the services object from the map, the same key-to-boolean shape the constructor
        // iterates.
        applicationInfo.put("services", new JSONObject(getServices()));

        JSONArray actionCategories = new JSONArray();
        // Categories are written in HashMap iteration order, which need not match the original
        // array order. The constructor re-indexes them by name, so the order does not matter on
        // the way back in.
        for (JSONObject category : getActionCategories().values()) {
            actionCategories.put(category);
        }
        applicationInfo.put("actionCategories", actionCategories);

        JSONArray userDataFields = new JSONArray();
        for (NotificareUserDataField field : getUserDataFields().values()) {
            userDataFields.put(field.toJSONObject());
        }
        applicationInfo.put("userDataFields", userDataFields);

        return applicationInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle data = new Bundle();

        data.putString(ID_KEY, getId());
        data.putString(NAME_KEY, getName());
        data.putParcelable(REGION_CONFIG_KEY, getRegionConfig());
        data.putParcelable(INBOX_CONFIG_KEY, getInboxConfig());

        Bundle servicesBundle = new Bundle();
        // putBoolean unboxes each flag. Both constructors store only non-null Booleans in
        // services, so the unboxing is covered.
        for (String key : getServices().keySet()) {
            servicesBundle.putBoolean(key, getServices().get(key));
        }
        data.putBundle(SERVICES_KEY, servicesBundle);


        // Categories travel as JSON strings keyed by name. If any category lacks a name, the whole
        // bundle becomes null, and the Parcel constructor then leaves the category map empty.
        Bundle actionCategoriesBundle = new Bundle();
        try {
            for (JSONObject category : getActionCategories().values()) {
                actionCategoriesBundle.putString(category.getString("name"), category.toString());
            }
        } catch (JSONException e) {
            actionCategoriesBundle = null;
        }
        data.putBundle(ACTION_CATEGORIES_KEY, actionCategoriesBundle);

        // Fields are copied into an ArrayList because putParcelableArrayList takes one. This
        // relies on NotificareUserDataField being Parcelable.
        ArrayList<NotificareUserDataField> userDataFields = new ArrayList<>();
        for (NotificareUserDataField field : getUserDataFields().values()) {
            userDataFields.add(field);
        }
        data.putParcelableArrayList(USER_DATA_FIELDS_KEY, userDataFields);

        dest.writeBundle(data);
    }

    public NotificareApplicationInfo(Parcel in) {
        // The class loader lets the Bundle recreate the nested Parcelable configs and user data
        // fields.
        Bundle data = in.readBundle(NotificareApplicationInfo.class.getClassLoader());

        id = data.getString(ID_KEY);
        name = data.getString(NAME_KEY);
        // A config that was null when written comes back null.
        regionConfig = data.getParcelable(REGION_CONFIG_KEY);
        inboxConfig = data.getParcelable(INBOX_CONFIG_KEY);

        services = new HashMap<>();
        Bundle servicesBundle = data.getBundle(SERVICES_KEY);
        if (servicesBundle != null) {
            for (String key : servicesBundle.keySet()) {
                services.put(key, servicesBundle.getBoolean(key));
            }
        }

        actionCategories = new HashMap<>();
        Bundle actionCategoriesBundle = data.getBundle(ACTION_CATEGORIES_KEY);
        if (actionCategoriesBundle != null) {
            // A parse failure ends the loop and is logged. Categories read before it stay in the
            // map, the rest are dropped, and construction continues.
            try {
                for (String key : actionCategoriesBundle.keySet()) {
                    actionCategories.put(key, new JSONObject(actionCategoriesBundle.getString(key)));
                }
            } catch (JSONException e) {
                Log.e(TAG, "unable to parse actionCategories from parcel: " + e.getMessage(), e);
            }
        }

        userDataFields = new HashMap<>();
        List<NotificareUserDataField> fieldsData = data.getParcelableArrayList(USER_DATA_FIELDS_KEY);
        if (fieldsData != null) {
            for (NotificareUserDataField fieldData : fieldsData) {
                // Re-indexes the flat list written by writeToParcel by each field's key, restoring
                // the map.
                userDataFields.put(fieldData.getKey(), fieldData);
            }
        }
    }

}
