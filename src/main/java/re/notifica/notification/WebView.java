/*
 * Shows a notification's HTML content in an Android WebView, with JavaScript and DOM storage
 * turned on and the cache cleared first. Only the first item of the "re.notifica.content.HTML"
 * content list is loaded. If the markup contains either open-action query parameter, the callback
 * is told the actions menu can be hidden. Navigation is handed to a NotificationWebViewClient that
 * shares this fragment's callback and notification.
 */
package re.notifica.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import androidx.annotation.Keep;

import java.util.List;

import re.notifica.Notificare;
import re.notifica.R;
import re.notifica.model.NotificareContent;
import re.notifica.ui.NotificationFragment;
import re.notifica.ui.NotificationWebViewClient;
import re.notifica.util.Log;

@Keep
public class WebView extends NotificationFragment {

    private static final String TAG = WebView.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.notificare_webview_fragment, container, false);

        android.webkit.WebView webview = (android.webkit.WebView) view.findViewById(R.id.web_view);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);

        // Clearing the cache before loading means each opening starts without cached resources
        // from an earlier notification page.
        webview.clearCache(true);

        List<NotificareContent> contents = notification.getContent("re.notifica.content.HTML");
        // Any further HTML items are ignored, and an empty list leaves the WebView blank while the
        // clients are still attached below.
        if (contents.size() > 0) {
            NotificareContent content = contents.get(0);
            if (content != null) {
                try {
                    // Content data that is not a String throws ClassCastException, which is logged
                    // below and leaves the page empty.
                    String data = (String) content.getData();

                    if (data != null) {
                        webview.loadDataWithBaseURL("x-data:/base", data, "text/html", "utf-8", null);

                        // This is a plain substring test on the raw markup, so a parameter
                        // mentioned anywhere in the HTML, even in text, counts as a match.
                        if (data.contains(Notificare.shared().getOpenActionQueryParameter()) || data.contains(Notificare.shared().getOpenActionsQueryParameter())) {
                            callback.onNotificationFragmentCanHideActionsMenu();
                        }
                    }
                } catch (ClassCastException e) {
                    Log.w(TAG, "error loading content");
                }
            }
        }

        webview.setWebChromeClient(new WebChromeClient());
        webview.setWebViewClient(new NotificationWebViewClient(callback, notification));

        return view;
    }
}
