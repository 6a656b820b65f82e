/*
 * Every decision is made in shouldOverrideUrlLoading, which reads the query parameter names from
 * Notificare.shared() on each tap and uses the callback and notification passed to the
 * constructor. Each path returns true, so the web view never loads a tapped link itself.
 */
package re.notifica.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentManager;

import re.notifica.Notificare;
import re.notifica.model.NotificareNotification;
import re.notifica.util.Log;

/**
 * Links in a notification's page: one with the open-action parameter runs that action through
 * the fragment's callback, one with the open-actions parameter shows the fragment's ActionDialog;
 * any other opens outside the app.
 */
public class NotificationWebViewClient extends WebViewClient {
    private static final String TAG = NotificationWebViewClient.class.getSimpleName();

    private final NotificationFragment.Callback callback;
    private final NotificareNotification notification;

    public NotificationWebViewClient(NotificationFragment.Callback callback, NotificareNotification notification) {
        this.callback = callback;
        this.notification = notification;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        // Only hierarchical URIs are asked for query parameters, because Uri.getQueryParameter
        // throws UnsupportedOperationException on opaque ones such as mailto: links. Those links
        // fall through to the outside intent.
        String label = uri.isHierarchical() ? uri.getQueryParameter(Notificare.shared().getOpenActionQueryParameter()) : null;
        if (label != null) {
            // The parameter's value is the action's label. This check runs first, so a link that
            // carries both parameters runs the action and never opens the dialog.
            callback.onNotificationFragmentActionClick(label);
            return true;
        }
        if (uri.isHierarchical() && uri.getQueryParameter(Notificare.shared().getOpenActionsQueryParameter()) != null) {
            ((NotificationFragment) FragmentManager.findFragment(view)).showActionDialog();
            return true;
        }
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the view's context is not an
            // activity.
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // When no app can open the link, the tap is only logged. The method still returns
            // true, so the page stays as it was.
            Log.w(TAG, "no app opens " + url + " of notification " + notification.getNotificationId());
        }
        return true;
    }
}
