/*
 * Resolves one incoming deeplink path into a Deeplink and hands it to the caller's listener on the
 * UI thread. doAction first unwraps the path through up to five redirect hops: each hop is a GET
 * with redirects off, and its Location header becomes the next path. It then queries the smartlink
 * service with the final path and the first input path. The click URL in the reply is queued, and
 * the returned deeplink becomes the job result. doPostAction always notifies the listener, even on
 * timeout or a missing result, falling back to the input path with an empty deeplink.
 */
package com.kochava.measurement.base.deeplinks.internal;

import android.net.Uri;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.job.job.internal.JobAction;
import com.kochava.core.job.job.internal.JobConfig;
import com.kochava.core.job.job.internal.JobConfigApi;
import com.kochava.core.job.job.internal.JobResult;
import com.kochava.core.job.job.internal.JobResultApi;
import com.kochava.core.job.job.internal.JobType;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.network.internal.NetworkRequest;
import com.kochava.core.network.internal.NetworkRequestApi;
import com.kochava.core.network.internal.NetworkResponseApi;
import com.kochava.core.network.internal.NetworkValidateResult;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.core.util.internal.MathUtil;
import com.kochava.core.util.internal.ObjectUtil;
import com.kochava.core.util.internal.TextUtil;
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.measurement.base.deeplinks.Deeplink;
import com.kochava.measurement.base.deeplinks.DeeplinkApi;
import com.kochava.measurement.base.deeplinks.ProcessedDeeplinkListener;
import com.kochava.measurement.base.job.internal.Job;
import com.kochava.measurement.base.job.internal.JobApi;
import com.kochava.measurement.base.job.internal.JobParams;
import com.kochava.measurement.base.job.internal.Jobs;
import com.kochava.measurement.base.log.internal.Logger;
import com.kochava.measurement.base.payload.internal.Payload;
import com.kochava.measurement.base.payload.internal.PayloadApi;
import com.kochava.measurement.base.payload.internal.PayloadType;

import java.util.Arrays;

/**
 * One-shot job on the IO queue, since both the unwrap hops and the smartlink query block on
 * network requests.
 */
public final class JobProcessStandardDeeplink
        extends Job<JobProcessStandardDeeplink.Result>
{
    @NonNull
    public final static String id = Jobs.JobProcessStandardDeeplink;
    private static final ClassLoggerApi logger = Logger.getInstance().buildClassLogger("Base", id);

    @NonNull
    public final String inputPath;
    public final long inputTimeoutMillis;
    @NonNull
    public final ProcessedDeeplinkListener processedDeeplinkListener;
    /**
     * Path the smartlink query will use. It starts as inputPath and is replaced by each successful
     * unwrap hop's Location value.
     */
    @NonNull
    private String currentPath;
    /**
     * Set once the unwrap loop has run, so a delayed retry of doAction after a failed smartlink
     * transmit goes straight to the query without repeating the hops.
     */
    boolean unwrapComplete = false;
    /** The input path once a hop changed it, kept for a delayed retry of doAction. */
    @Nullable
    private String originalPath = null;
    /**
     * Attempt number passed to the payload manager. It is reset to 1 in doPreAction and raised
     * only when a retry comes with a real delay.
     */
    private int retryCount = 1;

    private JobProcessStandardDeeplink(@NonNull final String inputPath,
                                       final long inputTimeoutMillis,
                                       @NonNull final ProcessedDeeplinkListener processedDeeplinkListener)
    {
        super("Base",
                Jobs.CategoryPublicApiPriority3,
                id,
                "",
                Arrays.asList(Jobs.GroupPublicApiPriority3Start),
                JobType.OneShot,
                TaskQueue.IO,
                logger
        );

        this.inputPath = inputPath;
        this.inputTimeoutMillis = inputTimeoutMillis;
        this.processedDeeplinkListener = processedDeeplinkListener;
        this.currentPath = inputPath;
    }

    @NonNull
    public static JobApi build(@NonNull final String inputPath,
                               final long inputDelayMillis,
                               @NonNull final ProcessedDeeplinkListener processedDeeplinkListener)
    {
        // The caller's delay argument becomes the constructor's inputTimeoutMillis, which
        // initialize uses as the requested timeout.
        return new JobProcessStandardDeeplink(inputPath, inputDelayMillis, processedDeeplinkListener);
    }

    @Override
    protected void doPreAction(@NonNull final JobParams params) {
        this.retryCount = 1;
    }

    @Nullable
    @Override
    protected JobConfigApi initialize(@NonNull final JobParams params) {
        // The configured deeplink timeout bounds come from the current profile config, so a change
        // to them affects later runs of this job.
        final long startDuration = params.profile.config().getResponse().getDeeplinks().getTimeoutMinimumMillis();
        final long endDuration = params.profile.config().getResponse().getDeeplinks().getTimeoutMaximumMillis();

        // The requested timeout is clamped between the configured minimum and maximum, and the
        // result becomes the job's timeout in JobConfig.
        final long timeoutMillis = MathUtil.clamp(inputTimeoutMillis, startDuration, endDuration);

        logger.debugDiagnostic("Processing a standard deeplink with a timeout of " + TimeUtil.millisToSecondsDecimal(timeoutMillis) + " seconds");

        return JobConfig.buildWithTimeout(timeoutMillis);
    }

    @Override
    protected boolean isActionComplete(@NonNull final JobParams params) {
        // Always false, so no earlier completion is reported and doAction decides the outcome on
        // every run.
        return false;
    }

    @NonNull
    @Override
    protected JobResultApi<Result> doAction(@NonNull final JobParams params,
                                            @NonNull final JobAction action)
    {
        // Both disabled checks complete at once with the untouched input path and an empty
        // deeplink, so the listener still gets a callback.
        if (params.profile.config().getResponse().getGeneral().isSdkDisabled()) {
            logger.trace("SDK disabled, aborting");
            return JobResult.buildCompleteWithData(new Result(inputPath, Deeplink.build(null, inputPath), "ignored because the sdk is disabled"));
        }

        if (!params.dataPointManager.isPayloadAllowed(PayloadType.Smartlink)) {
            logger.trace("Payload disabled, aborting");
            return JobResult.buildCompleteWithData(new Result(inputPath, Deeplink.build(null, inputPath), "ignored because the feature is disabled"));
        }

        if (!unwrapComplete) {
            // Caps the unwrap chain. A loop of redirects between wrapper domains stops after five
            // hops and keeps the last location reached.
            final int maxAttempts = 5;

            for (int attempt = 0; attempt < maxAttempts; ++attempt) {
                // Chain as many unwraps as possible. Always over write the last known good path
                // with the newest path.
                final Pair<Boolean, String> status = unwrapPath(params, currentPath);

                // The job may have stopped while the blocking request ran, so it completes without
                // data instead of carrying on with a stale result.
                if (!isRunning()) {
                    return JobResult.buildComplete();
                }

                if (status.first) {
                    logger.debugDiagnostic("Deeplink " + currentPath + " unwrapped successfully to " + status.second);
                    // Always set to inputPath, not the previous hop. For example, input A
                    // unwrapping to B and then C leaves currentPath as C and originalPath as A.
                    originalPath = inputPath;
                    currentPath = status.second;

                } else {
                    // The first failed or disallowed hop ends the chain, and currentPath keeps the
                    // last good location.
                    break;
                }
            }

            unwrapComplete = true;
        }

        logger.trace("Has path, querying deeplinks API");
        final Uri url = buildSmartlinkUri(currentPath, originalPath);
        final PayloadApi payload = Payload.buildGetWithUrl(PayloadType.Smartlink,
                params.instanceState.getStartTimeMillis(),
                params.profile.main().getStartCount(),
                TimeUtil.currentTimeMillis(),
                url
        );

        final NetworkResponseApi response = params.payloadManager.transmit(params.instanceState.getStartTimeMillis(),
                payload,
                params.instanceState.getContext(),
                retryCount
        );

        if (!isRunning()) {
            return JobResult.buildComplete();
        }

        // A retryable failure schedules the job again after the response's delay, with
        // unwrapComplete already set. A delay of -1 does not raise retryCount.
        if (!response.isSuccess()) {
            if (response.isRetryAllowed()) {
                if (response.getRetryDelayMillis() != -1) {
                    ++retryCount;
                }
                return JobResult.buildGoDelay(response.getRetryDelayMillis());
            }

            // A non-retryable failure still completes with data, so the listener gets the resolved
            // path with an empty deeplink.
            return JobResult.buildCompleteWithData(new Result(currentPath, Deeplink.build(null, currentPath), "unavailable because the network request failed"));
        }

        // Obtain incoming Deeplink data
        final JsonObjectApi responseObject = response.getData().asJsonObject();
        // The click URL is taken from app_link and may be empty, in which case queueClickUrl skips
        // it.
        queueClickUrl(params, getClickUrl(responseObject.getJsonObject("app_link", true)));

        // The deeplink object of the reply is combined with currentPath, which also becomes the
        // resolvedPath of the result.
        final DeeplinkApi deeplink = Deeplink.build(responseObject.getJsonObject("deeplink", true), currentPath);

        return JobResult.buildCompleteWithData(new Result(currentPath, deeplink, "from the smartlink service"));
    }

    @Override
    protected void doPostAction(@NonNull final JobParams params,
                                @Nullable final Result result,
                                final boolean isSuccess,
                                final boolean didTimeout)
    {
        // When result is null, the input path and an empty deeplink stand in, and the reason
        // starts empty.
        final String path = result != null ? result.resolvedPath : inputPath;
        final DeeplinkApi deeplink = result != null ? result.deeplink : Deeplink.build(null, path);
        String reason = result != null ? result.reason : "";

        // A timeout replaces whatever reason the result carried.
        if (didTimeout) {
            logger.trace("Deeplink process timed out, aborting");
            reason = "unavailable because the process request timed out";
        }

        final double duration = getSecondsDecimalSinceStart();
        final double durationSdk = getSecondsDecimalSinceSdkStart();
        // The result counts as original when its destination is empty or equals the path that was
        // queried.
        final boolean isOriginal = path.equals(deeplink.getDestination()) || deeplink.getDestination().isEmpty();
        logger.debugDiagnostic("Completed processing a standard deeplink at " + durationSdk + " seconds with a duration of " + duration + " seconds");
        logger.debugDiagnostic("Deeplink result was " + (isOriginal ? "the original" : "an enhanced") + " destination");
        logger.debugDiagnostic("Deeplink result was " + reason);

        logger.trace("Process deeplink completed, notifying listener");
        // The listener is invoked on the UI thread whatever the outcome, including a timeout.
        params.instanceState.getTaskManager().runOnUiThread(() -> processedDeeplinkListener.onProcessedDeeplink(deeplink));
    }

    @NonNull
    private Pair<Boolean, String> unwrapPath(@NonNull final JobParams params,
                                             @Nullable final String path)
    {
        // Blank paths and disallowed domains return false with the path unchanged. The caller
        // reads the second value only on success.
        if (TextUtil.isNullOrBlank(path)) {
            logger.trace("Unwrap invalid path");
            return new Pair<>(Boolean.FALSE, path);
        }

        if (!isUnwrapAllowed(params, path)) {
            return new Pair<>(Boolean.FALSE, path);
        }

        // Request the wrapped path without following redirects
        final Uri uri = Uri.parse(path);
        final NetworkRequestApi networkRequest = NetworkRequest.buildGet(
                params.instanceState.getContext(),
                uri
        );
        // Redirects are not followed, so the response of the wrapper itself is kept and its
        // Location header can be read as the next hop.
        networkRequest.setFollowRedirects(false);

        // The validator passes the transport's success flag straight through as success or
        // failure.
        final NetworkResponseApi networkResponse = networkRequest.transmit(1, (attempt, isSuccess, response) -> {
            if (!isSuccess) {
                return NetworkValidateResult.buildFailure();
            }
            return NetworkValidateResult.buildSuccess();
        });
        logger.debug(networkResponse.getLog());

        // Check result:
        if (!networkResponse.isSuccess()) {
            logger.trace("Unwrap network request failed");
            logger.debugDiagnostic("Deeplink " + path + " unwrap did not succeed");
            return new Pair<>(Boolean.FALSE, path);
        }

        // A successful response without a non-blank location header counts as a failed hop, which
        // ends the unwrap chain.
        final String location = networkResponse.getHeaders().getString("location", "");
        if (TextUtil.isNullOrBlank(location)) {
            logger.trace("Unwrap unable to resolve path location from response");
            logger.debugDiagnostic("Deeplink " + path + " unwrap did not succeed");
            return new Pair<>(Boolean.FALSE, path);
        }

        return new Pair<>(Boolean.TRUE, location);
    }

    private boolean isUnwrapAllowed(@NonNull final JobParams params,
                                    @Nullable String path)
    {
        final Uri uri = Uri.parse(path);

        // A kva_unwrap query parameter that parses as a boolean decides the outcome on its own and
        // skips the domain check, so a link can force unwrapping or turn it off.
        final Boolean unwrapOverride = ObjectUtil.optBoolean(uri.getQueryParameter("kva_unwrap"));
        // If we are inside an override
        if (unwrapOverride != null) {
            logger.trace("Unwrap override " + (Boolean.FALSE.equals(unwrapOverride) ? "disabled" : "enabled"));
            return unwrapOverride;
        }

        final String domain = uri.getHost();

        // No domain:
        if (TextUtil.isNullOrBlank(domain)) {
            logger.trace("Unwrap unable to determine domain");
            return false;
        }

        // Only registered wrapper domains are unwrapped.
        final boolean isRegistered = params.dataPointManager.isDeeplinkWrapperDomain(domain);
        logger.trace("Unwrap domain " + (isRegistered ? "enabled" : "disabled"));
        return isRegistered;
    }

    @NonNull
    private String getClickUrl(@NonNull final JsonObjectApi appLink)
    {
        return appLink.getString("click_url", "");
    }

    private void queueClickUrl(@NonNull final JobParams params,
                               @NonNull final String clickUrlString)
    {
        logger.trace("Queuing the click url");

        // Consent restriction and an empty click URL each skip queueing without error.
        if (params.profile.isConsentRestricted()) {
            logger.trace("Consent restricted, skipping");
            return;
        }

        if (clickUrlString.isEmpty()) {
            logger.trace("No click url, skipping");
            return;
        }

        // The {device_id} placeholder takes the install id override when it is non-null, otherwise
        // the install id, and {type} is fixed to kochava_device_id.
        final String clickUrlReplaced = clickUrlString
                .replace("{device_id}", ObjectUtil.getFirstNotNull(params.profile.main().getInstallIdOverride(), params.profile.main().getInstallId()))
                .replace("{type}", "kochava_device_id");
        // A URL that optUri cannot turn into a Uri becomes Uri.EMPTY instead of aborting.
        final Uri clickUrl = ObjectUtil.optUri(clickUrlReplaced, Uri.EMPTY);

        final PayloadApi payload = Payload.buildGetWithUrl(PayloadType.Click,
                params.instanceState.getStartTimeMillis(),
                params.profile.main().getStartCount(),
                TimeUtil.currentTimeMillis(),
                clickUrl
        );

        // The click payload is only added to the profile's click queue here, not transmitted.
        params.profile.clickQueue().add(payload);
    }

    @NonNull
    private Uri buildSmartlinkUri(@NonNull final String currentPath,
                                  @Nullable final String originalPath)
    {
        final Uri.Builder builder = PayloadType.Smartlink.getDefaultUrl().buildUpon();
        // Example: a path of only "A" gives the default smartlink URL plus path=A. After an unwrap
        // from A to C, it gives path=C&original_path=A.
        builder.appendQueryParameter("path", currentPath);
        if (originalPath != null) {
            builder.appendQueryParameter("original_path", originalPath);
        }
        return builder.build();
    }

    /**
     * Data carried from doAction to doPostAction: the path that was finally used, the deeplink
     * built for it, and a reason phrase that completes the "Deeplink result was" log line.
     */
    protected static class Result {
        @NonNull
        public final String resolvedPath;

        @NonNull
        public final DeeplinkApi deeplink;

        @NonNull
        public final String reason;

        private Result(@NonNull final String resolvedPath, @NonNull final DeeplinkApi deeplink, @NonNull String reason) {
            this.resolvedPath = resolvedPath;
            this.deeplink = deeplink;
            this.reason = reason;
        }
    }
}
