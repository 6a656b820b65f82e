/*
 * Each method forwards to android.util.Log at the matching level after tag() prefixes the caller's
 * tag. AssetLoader's tag, for example, is logged as Notificare.AssetLoader, so all of the
 * library's output can be filtered by that prefix. Error level exists only with a throwable.
 */
package re.notifica.util;

/**
 * The library's log, under tags prefixed with "Notificare".
 */
public class Log {
    private static String tag(String tag) {
        return "Notificare." + tag;
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag(tag), message);
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag(tag), message);
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag(tag), message);
    }

    public static void w(String tag, String message, Throwable error) {
        android.util.Log.w(tag(tag), message, error);
    }

    public static void d(String tag, String message, Throwable error) {
        android.util.Log.d(tag(tag), message, error);
    }

    public static void e(String tag, String message, Throwable error) {
        android.util.Log.e(tag(tag), message, error);
    }
}
