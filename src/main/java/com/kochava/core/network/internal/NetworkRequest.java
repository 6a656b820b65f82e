/*
 * Sends one GET, or a POST when built with a JSON body, and retries under the caller's validator.
 * transmit loops over attempt, which opens a fresh HttpURLConnection each time, and hands every
 * response to the validator, whose result decides whether to stop, sleep or retry. One log object
 * is shared by all attempts and goes into the final response, along with the last attempt's status
 * code, data and headers.
 */
package com.kochava.core.network.internal;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonElement;
import com.kochava.core.json.internal.JsonElementApi;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.TimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An HTTP GET, or a POST of a JSON body, over HttpURLConnection.
 */
public final class NetworkRequest implements NetworkRequestApi
{
    /**
     * Applied to both connecting and reading, and separately for each attempt.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    @NonNull private final Uri uri;
    @Nullable private final JsonObjectApi body;
    private boolean followRedirects = true;

    private NetworkRequest(@NonNull final Uri uri, @Nullable final JsonObjectApi body) {
        this.uri = uri;
        this.body = body;
    }

    @NonNull
    public static NetworkRequestApi buildGet(@NonNull final Context context, @NonNull final Uri uri) {
        return new NetworkRequest(uri, null);
    }

    @NonNull
    public static NetworkRequestApi buildPost(@NonNull final Context context, @NonNull final Uri uri, @NonNull final JsonObjectApi body) {
        return new NetworkRequest(uri, body);
    }

    @Override
    public void setFollowRedirects(final boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    @NonNull
    @Override
    public NetworkResponseApi transmit(final int maxAttempts, @NonNull final NetworkValidateListener validator) {
        final long startTimeMillis = TimeUtil.currentTimeMillis();
        final JsonObjectApi log = JsonObject.build();
        log.setString("url", uri.toString());
        log.setString("method", body == null ? "GET" : "POST");
        NetworkResponseApi response = null;
        NetworkValidateResultApi result = NetworkValidateResult.buildFailure();
        // At least one attempt runs even when maxAttempts is 0 or less, so response is never null
        // after the loop.
        for (int attempt = 1; attempt <= Math.max(1, maxAttempts); attempt++) {
            // Sleeping happens only between attempts and uses the delay from the previous
            // validation; the initial failure result is never read here.
            if (attempt > 1 && result.getRetryDelayMillis() > 0) {
                try {
                    Thread.sleep(result.getRetryDelayMillis());
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and the loop stops, returning the response
                    // from the previous attempt.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            response = attempt(startTimeMillis, log);
            // Overwritten on each pass, so the log ends with the number of attempts made.
            log.setInt("attempts", attempt);
            result = validator.onValidate(attempt, response.isResponseValid(), response);
            // Example: with maxAttempts 3 and a validator that always fails, allows retry and asks
            // for 1000 ms, there are three attempts with two one-second sleeps; the retry
            // expression passed below is then true.
            if (result.isSuccess() || !result.isRetryAllowed()) {
                break;
            }
        }
        // The duration runs from the start of the first attempt and includes any sleeps.
        return NetworkResponse.build(result.isSuccess(), response.isResponseValid(), startTimeMillis,
            TimeUtil.currentTimeMillis() - startTimeMillis, !result.isSuccess() && result.isRetryAllowed(),
            result.getRetryDelayMillis(), log, response.getStatusCode(), response.getData(), response.getHeaders());
    }

    @NonNull
    private NetworkResponseApi attempt(final long startTimeMillis, @NonNull final JsonObjectApi log) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setInstanceFollowRedirects(followRedirects);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // try-with-resources closes the output stream once the body is written as UTF-8
                // bytes, before the response is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            final int statusCode = connection.getResponseCode();
            final JsonObjectApi headers = JsonObject.build();
            for (final Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection reports the status line under a null key, which is skipped.
                // Names are lowercased and only the first value is kept, so repeated headers
                // collapse to one entry.
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.setString(header.getKey().toLowerCase(Locale.US), header.getValue().get(0));
                }
            }
            // For status 400 and above getInputStream throws, so the body comes from the error
            // stream. That stream may be null, in which case it reads as empty text.
            final String text = read(statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream());
            log.setInt("status_code", statusCode);
            return NetworkResponse.build(false, true, startTimeMillis, TimeUtil.currentTimeMillis() - startTimeMillis,
                false, -1, log, statusCode, parse(text), headers);
        } catch (IOException e) {
            // This includes MalformedURLException. The failure response has status code 0, and the
            // error text stays in the shared log.
            log.setString("error", String.valueOf(e));
            return NetworkResponse.buildFailure(false, startTimeMillis, TimeUtil.currentTimeMillis() - startTimeMillis,
                true, -1, log, 0);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @NonNull
    private static String read(@Nullable final InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            // Reads until read returns -1 and decodes the whole body as UTF-8, whatever charset
            // the server declares.
            for (int count; (count = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, count);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /**
     * A JSON object body as an object, any other body as text.
     */
    @NonNull
    private static JsonElementApi parse(@NonNull final String text) {
        // Text that is not a JSON object, including "" and arrays such as "[1,2]", is returned as
        // a string element.
        final JsonObjectApi json = JsonObject.buildWithString(text, false);
        if (json == null) {
            return JsonElement.fromString(text);
        }
        final JsonObjectApi holder = JsonObject.build();
        // Storing the object under "data" and reading it back builds the element through
        // getJsonElement, which calls JsonElement.fromJsonValue on the JSONObject.
        holder.setJsonObject("data", json);
        return holder.getJsonElement("data", true);
    }
}
