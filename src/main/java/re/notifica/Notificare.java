package re.notifica;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.room.Room;

import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import re.notifica.database.NotificareDatabase;
import re.notifica.model.NotificareContent;
import re.notifica.model.NotificareNotification;
import re.notifica.passbook.PassbookManager;
import re.notifica.service.ServiceManager;
import re.notifica.service.gms.ServiceManagerImpl;
import re.notifica.ui.ImageFragment;
import re.notifica.util.Log;

/**
 * The library's entry point. Its settings come from the app's assets/notificareconfig.properties.
 */
public class Notificare {
    private static final String TAG = Notificare.class.getSimpleName();
    private static Notificare instance;

    private final Properties properties = new Properties();
    private final List<OnServiceErrorListener> serviceErrorListeners = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Context applicationContext;
    private PassbookManager passbookManager;
    private ServiceManager serviceManager;
    private boolean notificationsEnabled = false;
    private boolean locationUpdatesEnabled = false;
    private String deviceId;

    /**
     * Told of errors of the device's services, with the request code for their resolution.
     */
    public interface OnServiceErrorListener {
        void onServiceError(int errorCode, int requestCode);
    }

    public static synchronized Notificare shared() {
        if (instance == null) {
            instance = new Notificare();
        }
        return instance;
    }

    /**
     * Reads the settings and opens the wallet. The host calls it once, before any screen.
     */
    public void launch(Context context) {
        applicationContext = context.getApplicationContext();
        properties.clear();
        try (InputStream in = applicationContext.getAssets().open("notificareconfig.properties")) {
            properties.load(in);
        } catch (IOException e) {
            Log.w(TAG, "no notificareconfig.properties in the app's assets", e);
        }
        // The wallet is small and read while menus are prepared, so it is read on the main thread.
        NotificareDatabase database = Room.databaseBuilder(applicationContext, NotificareDatabase.class, "notificare.db")
                .allowMainThreadQueries()
                .build();
        passbookManager = new PassbookManager(database.passDao());
        // Play services give the device token and resolve their own errors; without them there is
        // no service manager.
        FirebaseApp.initializeApp(applicationContext);
        try {
            serviceManager = new ServiceManagerImpl(applicationContext);
        } catch (IllegalStateException e) {
            Log.w(TAG, "no service manager", e);
            serviceManager = null;
        }
    }

    public void addServiceErrorListener(OnServiceErrorListener listener) {
        serviceErrorListeners.add(listener);
    }

    public void removeServiceErrorListener(OnServiceErrorListener listener) {
        serviceErrorListeners.remove(listener);
    }

    /**
     * Where the managers report an error of the device's services; the listeners are told.
     */
    public void onServiceError(int errorCode, int requestCode) {
        for (OnServiceErrorListener listener : serviceErrorListeners) {
            listener.onServiceError(errorCode, requestCode);
        }
    }

    public boolean isUserRecoverableError(int errorCode) {
        return serviceManager != null && serviceManager.isUserRecoverableError(errorCode);
    }

    /**
     * The dialog that resolves the error, or null without a service manager or a resolution.
     */
    public Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return serviceManager != null ? serviceManager.getErrorDialog(errorCode, activity, requestCode) : null;
    }

    public boolean handleServiceErrorResolution(int requestCode, int resultCode, Intent data) {
        return serviceManager != null && serviceManager.handleServiceErrorResolution(requestCode, resultCode, data);
    }

    /**
     * Registers the device for notifications, with the device token that the service manager
     * gets, or without one.
     */
    public void enableNotifications() {
        notificationsEnabled = true;
        if (serviceManager != null) {
            serviceManager.registerDeviceToken();
        } else {
            registerDeviceToken();
        }
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void enableLocationUpdates() {
        locationUpdatesEnabled = true;
    }

    public boolean isLocationUpdatesEnabled() {
        return locationUpdatesEnabled;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Registers the device with the push API: its token when known, else without one.
     */
    public void registerDeviceToken() {
        executor.execute(() -> {
            try {
                JSONObject body = new JSONObject()
                        .put("deviceID", deviceId != null ? deviceId : JSONObject.NULL)
                        .put("transport", deviceId != null && serviceManager != null ? serviceManager.getTransport() : "Notificare")
                        .put("platform", "Android");
                HttpURLConnection connection = (HttpURLConnection) new URL(getPushApiBaseUrl() + "/device").openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                Log.d(TAG, "device registered: " + connection.getResponseCode());
            } catch (Exception e) {
                Log.w(TAG, "could not register the device", e);
            }
        });
    }

    /**
     * Opens the link that a dynamic link intent (one to the dynamicLinkHost setting) points at,
     * in its link parameter.
     */
    public boolean handleDynamicLinkIntent(Activity activity, Intent intent) {
        Uri data = intent != null ? intent.getData() : null;
        if (data == null || data.getHost() == null || !data.getHost().equals(properties.getProperty("dynamicLinkHost"))
                || data.getQueryParameter("link") == null) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getQueryParameter("link"))));
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no app opens the dynamic link " + data);
            return false;
        }
    }

    /**
     * Shows the intent's notification in the activity: an HTML notification in a WebView, an
     * image one in an ImageFragment.
     */
    public void openNotification(Activity activity, Intent intent) {
        NotificareNotification notification = intent.getParcelableExtra("re.notifica.intent.extra.Notification");
        if (notification == null || !(activity instanceof FragmentActivity)) {
            return;
        }
        Fragment fragment;
        if (notification.getType().equals("re.notifica.notification.WebView")) {
            re.notifica.notification.WebView webView = new re.notifica.notification.WebView();
            webView.setNotification(notification);
            fragment = webView;
        } else if (notification.getType().equals("re.notifica.notification.Image")) {
            List<NotificareContent> images = notification.getContent("re.notifica.content.Image");
            if (images.isEmpty()) {
                return;
            }
            ImageFragment image = new ImageFragment();
            image.setContent(images.get(0));
            fragment = image;
        } else {
            Log.w(TAG, "no view for notification type " + notification.getType());
            return;
        }
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    /**
     * The prefix of the string resources that translate action labels, or null.
     */
    public String getLocalizedActionLabelPrefix() {
        return properties.getProperty("actionLabelPrefix");
    }

    /**
     * The link parameter in a notification's page that runs the action it names.
     */
    public String getOpenActionQueryParameter() {
        return "notificareOpenAction";
    }

    /**
     * The link parameter in a notification's page that shows all actions.
     */
    public String getOpenActionsQueryParameter() {
        return "notificareOpenActions";
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public Properties getProperties() {
        return properties;
    }

    public String getApplicationName() {
        return properties.getProperty("applicationName", "");
    }

    public String getPushApiBaseUrl() {
        return properties.getProperty("pushApiBaseUrl");
    }

    public String getWebPassBaseUrl() {
        return properties.getProperty("webPassBaseUrl");
    }

    /**
     * In legacy mode a pass's front is drawn natively, else it is shown as a web page.
     */
    public boolean getPassbookLegacyMode() {
        return Boolean.parseBoolean(properties.getProperty("passbookLegacyMode", "false"));
    }

    public String getRelevanceText() {
        return properties.getProperty("relevanceText", "");
    }

    /**
     * The serial of a pass link (the last segment of the intent's data), or null.
     */
    public String parsePassbookIntent(Intent intent) {
        Uri data = intent.getData();
        return data != null ? data.getLastPathSegment() : null;
    }

    public PassbookManager getPassbookManager() {
        return passbookManager;
    }
}
