package re.notifica;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.room.Room;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import re.notifica.database.NotificareDatabase;
import re.notifica.passbook.PassbookManager;
import re.notifica.util.Log;

/**
 * The library's entry point. Its settings come from the app's assets/notificareconfig.properties.
 */
public class Notificare {
    private static final String TAG = Notificare.class.getSimpleName();
    private static Notificare instance;

    private final Properties properties = new Properties();
    private Context applicationContext;
    private PassbookManager passbookManager;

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
