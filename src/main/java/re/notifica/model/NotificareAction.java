/*
 * Models one action attached to a notification. It is built from JSON, turned back into JSON, and
 * passed between Android components as a Parcelable. The JSON constructor requires type and label
 * and fills the optional target, keyboard, camera and icon. writeToParcel packs the same six
 * fields into one Bundle, which the Parcel constructor reads back when CREATOR is invoked. Two
 * helpers resolve the icon name to a platform drawable and the label to a localized app string,
 * falling back to the raw label.
 */
package re.notifica.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import re.notifica.Notificare;

public class NotificareAction implements Parcelable {

    public static String ACTION_TYPE_APP = "re.notifica.action.App";
    public static String ACTION_TYPE_BROWSER = "re.notifica.action.Browser";
    public static String ACTION_TYPE_CALLBACK = "re.notifica.action.Callback";
    public static String ACTION_TYPE_CUSTOM = "re.notifica.action.Custom";
    public static String ACTION_TYPE_MAIL = "re.notifica.action.Mail";
    public static String ACTION_TYPE_SMS = "re.notifica.action.SMS";
    public static String ACTION_TYPE_TELEPHONE = "re.notifica.action.Telephone";

    private static String CAMERA_KEY = "camera";
    private static String ICON_KEY = "icon";
    private static String KEYBOARD_KEY = "keyboard";
    private static String LABEL_KEY = "label";
    private static String TARGET_KEY = "target";
    private static String TYPE_KEY = "type";

    /**
     * Android calls this to rebuild actions from a Parcel. It delegates to the Parcel constructor,
     * which expects exactly the single Bundle written by writeToParcel.
     */
    public static Parcelable.Creator<NotificareAction> CREATOR = new Parcelable.Creator<NotificareAction>() {
        @Override
        public NotificareAction createFromParcel(Parcel source) {
            return new NotificareAction(source);
        }

        @Override
        public NotificareAction[] newArray(int size) {
            return new NotificareAction[size];
        }
    };


    /*─────────────────────────────────────────────────────────────────────────────────────────────────
                                               INSTANCE VARIABLES
    ─────────────────────────────────────────────────────────────────────────────────────────────────*/
    private Boolean camera;
    private String icon;
    private Boolean keyboard;
    private String label;
    private String target;
    private String type;


    /*─────────────────────────────────────────────────────────────────────────────────────────────────
                                                     INIT
    ─────────────────────────────────────────────────────────────────────────────────────────────────*/
    public NotificareAction(JSONObject data) throws JSONException {
        // Rejects JSON whose type or label is missing or JSON null, so every action built from
        // JSON has both values set.
        if(data.isNull("type") || data.isNull("label")) {
            throw new JSONException("invalid action json value");
        }

        type = data.getString("type");
        label = data.getString("label");

        // target stays null when the key is absent or JSON null.
        if(!data.isNull("target")) {
            target = data.optString("target", null);
        }

        // optBoolean returns a primitive, so after this constructor keyboard and camera are never
        // null and default to false.
        keyboard = data.optBoolean("keyboard", false);
        camera = data.optBoolean("camera", false);

        // The icon may be a plain string or an object with per-platform entries. For an object,
        // only the "android" entry is used; for example {"android":"ic_menu_send"} gives icon
        // "ic_menu_send". When neither form is present, icon stays null.
        JSONObject icons = data.optJSONObject("icon");
        if(icons == null) {
            if(!data.isNull("icon")) {
                icon = data.optString("icon");
            }
        } else {
            if(!icons.isNull("android")) {
                icon = icons.optString("android");
            }
        }
    }


    /*─────────────────────────────────────────────────────────────────────────────────────────────────
                                                PUBLIC METHODS
    ─────────────────────────────────────────────────────────────────────────────────────────────────*/
    @Override
    public int describeContents() {
        return 0;
    }

    public Boolean getCamera() {
        return camera;
    }

    public String getIcon() {
        return icon;
    }

    public int getIconResource(Context context) {
        // Returns 0, Android's "no resource" id, when there is no icon name.
        if(icon == null) {
            return 0;
        }

        // Looks the name up among the drawables of the "android" package, which holds the
        // platform's built-in resources rather than the app's own. getIdentifier returns 0 when
        // nothing matches.
        return context.getResources().getIdentifier(icon, "drawable", "android");
    }

    public Boolean getKeyboard() {
        return keyboard;
    }

    public String getLabel() {
        return label;
    }

    public String getLocalizedLabel(Context context) {
        // With a prefix configured on the shared Notificare instance, the key is prefix plus
        // label; for example, prefix "action_" and label "share" give "action_share". Without a
        // prefix, the bare label is the key. The key is searched among the app's string resources,
        // and id 0 (no match) falls back to the raw label.
        String key = getLabel();
        if(Notificare.shared().getLocalizedActionLabelPrefix() != null)
            key = Notificare.shared().getLocalizedActionLabelPrefix() + getLabel();

        int labelId = context.getResources().getIdentifier(key, "string", context.getPackageName());

        if (labelId == 0)
            return getLabel();
        else
            return context.getString(labelId);
    }

    public String getTarget() {
        return target;
    }

    public String getType() {
        return type;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject data = new JSONObject();

        data.put("type", getType());
        data.put("label", getLabel());
        // JSONObject.put with a null value leaves the key out, so a missing target or icon does
        // not appear in the output.
        data.put("target", getTarget());
        data.put("keyboard", getKeyboard());
        data.put("camera", getCamera());
        data.put("icon", getIcon());

        return data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle data = new Bundle();
        data.putString(TYPE_KEY, getType());
        data.putString(LABEL_KEY, getLabel());
        data.putString(TARGET_KEY, getTarget());
        // putBoolean unboxes keyboard and camera, so both must be non-null here. Both constructors
        // always set them.
        data.putBoolean(KEYBOARD_KEY, getKeyboard());
        data.putBoolean(CAMERA_KEY, getCamera());
        data.putString(ICON_KEY, getIcon());
        dest.writeBundle(data);
    }

    public NotificareAction(Parcel in) {
        // Reads back the Bundle written by writeToParcel. Bundle.getBoolean yields false for a
        // missing key.
        Bundle data = in.readBundle(NotificareAction.class.getClassLoader());
        type = data.getString(TYPE_KEY);
        label = data.getString(LABEL_KEY);
        target = data.getString(TARGET_KEY);
        keyboard = data.getBoolean(KEYBOARD_KEY);
        camera = data.getBoolean(CAMERA_KEY);
        icon = data.getString(ICON_KEY);
    }
}
