/*
 * Prepares every HTTP request made for the OAuth2 token exchange and stored credential. It makes
 * failed HTTP statuses throw, so callers catch TokenResponseException, and it replaces the request
 * headers with a User-Agent and the SDK and app version headers.
 */
package re.notifica.oauth2;

import android.os.Build;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.IOException;

import re.notifica.Notificare;

public class OAuth2RequestInitializer implements HttpRequestInitializer {

    @Override
    public void initialize(HttpRequest request) throws IOException {

        request.setThrowExceptionOnExecuteError(true);

        // A fresh HttpHeaders object replaces whatever headers the request already carried once
        // setHeaders is called.
        HttpHeaders headers = new HttpHeaders();

        Notificare notificare = Notificare.shared();
        // For example "MyApp/1.2 Notificare/2.0 Android/13", built from the app name and version,
        // the SDK version and the OS release.
        headers.setUserAgent(notificare.getApplicationName() + "/" + notificare.getAppVersionName() +
                             " Notificare/" + notificare.getSDKVersionName() +
                             " Android/" + Build.VERSION.RELEASE);

        // custom headers for notificare
        headers.set("X-Notificare-SDK-Version", notificare.getSDKVersionName());
        headers.set("X-Notificare-App-Version", notificare.getAppVersionName());

        request.setHeaders(headers);
    }
}
