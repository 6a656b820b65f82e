/*
 * Parses a notification object into its id, type, message, and ordered content and action lists,
 * and keeps the source JSON. Parcelling writes that source JSON and unparcelling runs the
 * constructor again, so the lists are rebuilt from it rather than parcelled one by one.
 */
package re.notifica.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A notification as the push API sends it: its id, type (the class that shows it, such as
 * re.notifica.notification.WebView), message, contents and actions.
 */
public class NotificareNotification implements Parcelable {
    /**
     * Kept as given so that writeToParcel sends the full object, including keys this class does
     * not read.
     */
    private final JSONObject json;
    private final String notificationId;
    private final String type;
    private final String message;
    private final List<NotificareContent> content = new ArrayList<>();
    private final List<NotificareAction> actions = new ArrayList<>();

    public NotificareNotification(JSONObject json) throws JSONException {
        this.json = json;
        // _id and type are required: getString throws JSONException when either is missing, and
        // construction fails.
        notificationId = json.getString("_id");
        type = json.getString("type");
        // optString gives an empty string, not null, when message is absent.
        message = json.optString("message");
        JSONArray contentArray = json.optJSONArray("content");
        // A missing or non-array content key leaves the list empty; an entry that is not an
        // object, or that lacks a type, throws and aborts the whole construction.
        for (int i = 0; contentArray != null && i < contentArray.length(); i++) {
            content.add(new NotificareContent(contentArray.getJSONObject(i)));
        }
        JSONArray actionArray = json.optJSONArray("actions");
        for (int i = 0; actionArray != null && i < actionArray.length(); i++) {
            actions.add(new NotificareAction(actionArray.getJSONObject(i)));
        }
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns the held list itself; NotificationFragment turns a dialog index into an action by
     * indexing this list.
     */
    public List<NotificareAction> getActions() {
        return actions;
    }

    /**
     * The contents of the given type, in order.
     */
    public List<NotificareContent> getContent(String contentType) {
        List<NotificareContent> result = new ArrayList<>();
        for (NotificareContent item : content) {
            // The match is exact and case-sensitive: asking for re.notifica.content.HTML returns
            // only items of that type, and an unknown type gives an empty list.
            if (item.getType().equals(contentType)) {
                result.add(item);
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(json.toString());
    }

    public static final Creator<NotificareNotification> CREATOR = new Creator<NotificareNotification>() {
        @Override
        public NotificareNotification createFromParcel(Parcel in) {
            try {
                return new NotificareNotification(new JSONObject(in.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public NotificareNotification[] newArray(int size) {
            return new NotificareNotification[size];
        }
    };
}
