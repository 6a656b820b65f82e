/*
 * Shows a pass in a WebView pointed at the web pass base URL plus the pass's application and
 * barcode, with a spinner visible while it loads. The pass comes from newInstance or, after
 * recreation, from saved state. The parent fragment must implement PassbookCallback and receives
 * an error when there is no pass. When a page finishes, a delayed step hides title and button
 * elements through a script and then shows the web view. That step is cancelled in onDestroy, and
 * the WebView is destroyed there.
 */
package re.notifica.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import java.security.InvalidParameterException;

import re.notifica.Notificare;
import re.notifica.R;
import re.notifica.passbook.Passbook;
import re.notifica.passbook.PassbookCallback;

public class PassbookViewerWebFragment extends Fragment {

    private Passbook pass;

    private ProgressBar spinner;

    private WebView webView;

    /**
     * Bound to the looper of the thread that constructs the fragment; it runs the delayed reveal
     * steps.
     */
    private final Handler handler = new Handler();

    public static PassbookViewerWebFragment newInstance(Passbook aPass) {
        PassbookViewerWebFragment wf = new PassbookViewerWebFragment();
        // The pass is kept in a plain field rather than in arguments, so onSaveInstanceState has
        // to carry it across recreation.
        wf.pass = aPass;
        return wf;
    }

    /**
     * JavaScript is enabled because the reveal step runs a javascript: URL against the loaded
     * page.
     */
    public void initWebView() {
        webView = new WebView(getActivity());

        webView.setVisibility(View.GONE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Hide the page's title and buttons, then reveal the web view
                handler.postDelayed(() -> {
                    // The script calls a $ function, so it depends on one being defined by the
                    // loaded page.
                    webView.loadUrl("javascript:(function() {$('.title, .button').hide();})()");
                    webView.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.GONE);
                }, 1000);
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            Passbook passbook = savedInstanceState.getParcelable("re.notifica.intent.extra.Passbook");
            if (passbook != null) {
                pass = passbook;
            }
        }

        FrameLayout view = (FrameLayout) inflater.inflate(R.layout.notificare_passbook_viewer_web_fragment, container, false);

        PassbookCallback callback;

        try {
            // When the parent lacks the interface, the exception is rethrown with the parent's
            // description in the message.
            callback = (PassbookCallback) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString() + " must implement PassbookCallback");
        }


        if (pass == null) {
            callback.onError(new InvalidParameterException("Notificare.INTENT_EXTRA_PASSBOOK value can not be null."));

        } else {
            spinner = view.findViewById(R.id.progressBar);
            spinner.setVisibility(View.VISIBLE);

            // A WebView kept from an earlier view creation is reused and hidden again until the
            // new page finishes.
            if (webView == null) {
                initWebView();
            } else {
                webView.setVisibility(View.GONE);
            }

            ViewGroup root = view.findViewById(R.id.webView);

            // A reused WebView may still be attached to the previous layout, and a view can have
            // only one parent, so it is detached before being added.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }

            root.addView(webView);

            // For example, base "B", application "app" and barcode "123" give "B/#/app/123".
            webView.loadUrl(Notificare.shared().getWebPassBaseUrl().concat("/#/").concat(pass.getApplication()).concat("/").concat(pass.getBarcode()));
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Removing pending runnables stops a delayed reveal from running against the destroyed
        // WebView.
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        outstate.putParcelable("re.notifica.intent.extra.Passbook", pass);
        super.onSaveInstanceState(outstate);
    }
}
