/*
 * Gets an OAuth2 token with the resource-owner password grant from the push API's "/oauth/token"
 * endpoint, using the Google HTTP client library. call() hands this request to an
 * OAuth2RequestAsyncTask, reporting onStart before the work and onCompleted with the
 * OAuth2Response after it. execute() is the blocking step: on success it builds a Credential and
 * stores it through Notificare.shared(). Failures come back as a response code and error instead
 * of being thrown.
 */
package re.notifica.oauth2;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.PasswordTokenRequest;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.http.BasicAuthentication;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;

import java.io.IOException;
import java.util.Properties;

import re.notifica.Notificare;
import re.notifica.NotificareError;

public class OAuth2Request {

    /**
     * May be null, in which case the start and completion notifications are skipped.
     */
    private OAuth2Callback callback;
    /**
     * Refers to the running task and is cleared in onPostExecute; calling call() again replaces
     * the reference without cancelling the earlier task.
     */
    private OAuth2RequestAsyncTask requestAsyncTask;

    private String userName;
    private String password;

    public OAuth2Request(String userName, String password, OAuth2Callback callback) {
        this.userName = userName;
        this.password = password;
        this.callback = callback;
    }

    /**
     * Explicit key and secret win when both are non-null; otherwise the "production" property
     * chooses the key pair. The match is case-sensitive, so "TRUE" or a missing property selects
     * the development pair.
     */
    protected HttpExecuteInterceptor buildClientAuthentication() {

        if (Notificare.shared().getApplicationKey() != null && Notificare.shared().getApplicationSecret() != null) {
            return new BasicAuthentication(Notificare.shared().getApplicationKey(), Notificare.shared().getApplicationSecret());
        }

        Properties properties = Notificare.shared().getProperties();
        if ("true".equals(properties.getProperty("production"))) {
            return new BasicAuthentication(properties.getProperty("productionApplicationKey"),
                                           properties.getProperty("productionApplicationSecret"));
        } else {
            return new BasicAuthentication(properties.getProperty("developmentApplicationKey"),
                                           properties.getProperty("developmentApplicationSecret"));
        }
    }

    public void call() {

        requestAsyncTask = new OAuth2RequestAsyncTask() {
            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onPostExecute(OAuth2Response response) {
                if (callback != null) {
                    callback.onCompleted(response);
                }
                requestAsyncTask = null;
            }
        };

        requestAsyncTask.execute(this);
    }

    public OAuth2Response execute() {
        OAuth2Response response = new OAuth2Response();

        try {
            // request a token with the user's password
            HttpTransport httpTransport = new NetHttpTransport();
            JsonFactory jsonFactory = new GsonFactory();

            GenericUrl tokenServerUrl = new GenericUrl(Notificare.shared().getPushApiBaseUrl() + "/oauth/token");

            TokenResponse tokenResponse = new PasswordTokenRequest(httpTransport, jsonFactory, tokenServerUrl, userName, password)
                .setRequestInitializer(new OAuth2RequestInitializer())
                .setClientAuthentication(buildClientAuthentication())
                .execute();

            // A success code of 200 is written here because the token request did not throw; it is
            // not read from the HTTP reply.
            response.setResponseCode(200);

            // The credential gets the same transport, token URL, client authentication and
            // initializer as the token request, so later token refreshes go to the same endpoint
            // with the same headers.
            Credential credential = new Credential.Builder(BearerToken.authorizationHeaderAccessMethod()).setTransport(httpTransport)
                .setJsonFactory(jsonFactory)
                .setTokenServerUrl(tokenServerUrl)
                .setClientAuthentication(buildClientAuthentication())
                .setRequestInitializer(new OAuth2RequestInitializer())
                .build()
                .setFromTokenResponse(tokenResponse);

            Notificare.shared().storeCredential(credential);

        } catch (TokenResponseException e) {

            // The status comes from the HTTP error reply; when the body holds OAuth error details,
            // their error code is used, for example "invalid_grant", and otherwise the exception
            // message.
            response.setResponseCode(e.getStatusCode());
            if (e.getDetails() != null) {
                response.setError(new NotificareError(e.getDetails().getError()));
            } else {
                response.setError(new NotificareError(e.getMessage()));
            }
        } catch (IOException e) {
            // Any other I/O failure, network errors included, leaves responseCode at its default
            // of 0.
            response.setError(new NotificareError("Error creating credentials store"));
        }

        return response;
    }
}
