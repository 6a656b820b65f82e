/*
 * Holds the result of an OAuth2 token request: responseCode stays 0 until set, and error remains
 * null on success.
 */
package re.notifica.oauth2;

import re.notifica.NotificareError;

public class OAuth2Response {

    protected NotificareError error;

    private int responseCode;

    public NotificareError getError() {
        return error;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setError(NotificareError error) {
        this.error = error;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}
