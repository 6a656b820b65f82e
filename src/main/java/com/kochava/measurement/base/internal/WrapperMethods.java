/*
 * Turns a string action sent by a wrapper layer into a call on the Measurement singleton. The
 * optional JSON parameter string is parsed per action and required fields are checked first. When
 * a field is missing, the action is logged with warnInvalidParameter and dropped without calling
 * Measurement. Actions that return data need the listener. They wrap the result in a JSON object
 * under one key and pass it to the listener as a string. Apple-only actions are accepted and
 * ignored, and any other unknown action is only traced.
 */
package com.kochava.measurement.base.internal;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonArrayApi;
import com.kochava.core.json.internal.JsonElementApi;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.util.internal.ObjectUtil;
import com.kochava.core.util.internal.TextUtil;
import com.kochava.measurement.base.Measurement;
import com.kochava.measurement.base.deeplinks.ProcessedDeeplinkListener;
import com.kochava.measurement.base.events.Event;
import com.kochava.measurement.base.events.EventApi;
import com.kochava.measurement.base.log.LogLevel;
import com.kochava.measurement.base.log.internal.Logger;
import com.kochava.measurement.base.task.internal.TaskManager;

/**
 * Mechanism to execute wrapper based instructions inside of the SDK.
 */
@Keep
public final class WrapperMethods
{
	private static final ClassLoggerApi logger = Logger.getInstance().buildClassLogger("Base", "WrapperMethods");

	/**
	 * Runs one action synchronously and reports problems only through the log, never by throwing
	 * or returning a value. The listener is read only by the retrieveInstallId,
	 * retrieveInstallAttribution, setConfigCompletedListener, processDeeplink and getStarted
	 * cases. The other cases ignore it.
	 */
	public static void executeAction(
		@NonNull final Context context,
		@NonNull final String action,
		@Nullable final String jsonObjectString,
		@Nullable final ExecutedAdvancedInstructionListener executedAdvancedInstructionListener)
	{
		switch(action) {
			// These Apple-platform actions are listed so they return quietly instead of reaching
			// the default branch and being traced as unknown.
			case "wrapper_setAppleAttAuthorizationAutoRequest":
			case "wrapper_enableAppleAppClips":
			case "wrapper_enableAppleAtt":
			case "wrapper_setAppleAttAuthorizationCustomPrompt":
			case "wrapper_setAppleAttAuthorizationWait":
			{
				// Ignored.
				return;
			}
			case "wrapper_retrieveInstallId":
			{
				// The install id reaches the caller only through the listener, so without one the
				// request is skipped rather than made with nowhere to send the result.
				if(executedAdvancedInstructionListener == null) {
					logger.warnInvalidParameter("retrieveInstallId", "retrievedInstallIdListener", null);
					return;
				}

				// The callback builds a payload such as {"installId":"abc"} and forwards its
				// string form whenever Measurement invokes it.
				Measurement.getInstance().retrieveInstallId(installId -> {
					final JsonObjectApi jsonObjectResult = JsonObject.build();
					jsonObjectResult.setString("installId", installId);
					executedAdvancedInstructionListener.onExecutedAdvancedInstruction(jsonObjectResult.toString());
				});
				break;
			}
			case "wrapper_registerDeeplinkWrapperDomain":
			{
				final JsonObjectApi jsonObject = JsonObject.buildWithString(jsonObjectString, true);

				final String domain = jsonObject.getString("domain", null);

				// A null, empty or whitespace-only domain is rejected before Measurement is
				// touched.
				if(TextUtil.isNullOrBlank(domain)) {
					logger.warnInvalidParameter(
						"registerDeeplinkWrapperDomain", "domain", null);
					return;
				}

				Measurement.getInstance().registerDeeplinkWrapperDomain(domain);
				break;
			}
			case "wrapper_start":
			{
				// Each GUID and the partner name are read with "" as the fallback, so an absent
				// key and a blank value are both caught by the isNullOrBlank checks below.
				final JsonObjectApi jsonObject = JsonObject.buildWithString(jsonObjectString, true);
				final String androidMobileAppGuid = jsonObject.getString("androidMobileAppGuid", "");
				final String androidWatchAppGuid = jsonObject.getString("androidWatchAppGuid", "");
				final String androidTvAppGuid = jsonObject.getString("androidTvAppGuid", "");
				final String androidAppGuid = jsonObject.getString("androidAppGuid", "");
				final String appGuid = jsonObject.getString("appGuid", "");
				final String partnerName = jsonObject.getString("partnerName", "");

				// Platform-scoped GUIDs are tried first. A TV or watch GUID wins only on that
				// device type, and the mobile GUID applies to any other mode or when the matching
				// GUID is blank. Each match starts the SDK and returns.
				try {
					final UiModeManager uiModeManager = (UiModeManager)context.getSystemService(Context.UI_MODE_SERVICE);

					if(uiModeManager != null) {
						final int uiModeType = uiModeManager.getCurrentModeType();

						// Example: on a TV with androidTvAppGuid "T", start uses "T". On a TV with
						// a blank androidTvAppGuid but androidMobileAppGuid "M", it falls through
						// to "M".
						if(uiModeType == Configuration.UI_MODE_TYPE_TELEVISION && !TextUtil.isNullOrBlank(androidTvAppGuid)) {
							Measurement.getInstance().startWithAppGuid(context, androidTvAppGuid);
							return;
						}

						if(uiModeType == Configuration.UI_MODE_TYPE_WATCH && !TextUtil.isNullOrBlank(androidWatchAppGuid)) {
							Measurement.getInstance().startWithAppGuid(context, androidWatchAppGuid);
							return;
						}

						// If we couldn't start with the UiModeType specific case, just start with mobile
						if(!TextUtil.isNullOrBlank(androidMobileAppGuid)) {
							Measurement.getInstance().startWithAppGuid(context, androidMobileAppGuid);
							return;
						}
					}
					else {
						// Throwing here sends a missing UiModeManager into the same catch as any
						// other lookup failure, so both are logged once and fall through to the
						// generic identifiers.
						throw new UnsupportedOperationException("Cannot retrieve UiModeManager");
					}

				} catch(final Throwable t) {
					logger.warn("start: Failed to determine UI Mode, unable to start with platform scoped App GUID. " +
						Logger.getExceptionMessageWithCause(t));
				}

				// Reached when no platform-scoped GUID applied or the lookup failed. Precedence is
				// androidAppGuid, then appGuid, then partnerName, and finally start with an empty
				// GUID. Example: only appGuid "A" given on a phone goes past the blank mobile GUID
				// and starts with "A".
				if(!TextUtil.isNullOrBlank(androidAppGuid)) {
					Measurement.getInstance().startWithAppGuid(context, androidAppGuid);
				} else if(!TextUtil.isNullOrBlank(appGuid)) {
					Measurement.getInstance().startWithAppGuid(context, appGuid);
				} else if(!TextUtil.isNullOrBlank(partnerName)) {
					Measurement.getInstance().startWithPartnerName(context, partnerName);
				} else {
					// No App GUID or partner name was provided.
					Measurement.getInstance().startWithAppGuid(context, "");
				}
				break;
			}
			case "wrapper_shutdown":
			{
				final JsonObjectApi jsonObject = JsonObject.buildWithString(jsonObjectString, true);

				// A boxed Boolean with a null fallback tells an absent deleteData apart from
				// false, so shutdown is never called unless the flag was sent explicitly.
				final Boolean deleteData = jsonObject.getBoolean("deleteData", null);

				if(deleteData == null) {
					logger.warnInvalidParameter(
						"shutdown", "deleteData", null);
					return;
				}

				Measurement.getInstance().shutdown(context, deleteData);
				break;
			}
			case "wrapper_setPrivacyProfileEnabled":
			{
				final JsonObjectApi jsonObject = JsonObject.buildWithString(jsonObjectString, true);

				final String name = jsonObject.getString("name", null);
				// Unlike shutdown or setSleep, enabled is a primitive with false as its fallback.
				// A request that omits it therefore disables the named profile instead of being
				// rejected.
				final boolean enabled = jsonObject.getBoolean("enabled", false);

				if(TextUtil.isNullOrBlank(name)) {
					logger.warnInvalidParameter(
						"setPrivacyProfileEnabled", "name", null);
					return;
				}

				Measurement.getInstance().setPrivacyProfileEnabled(name, enabled);
				break;
			}
			case "wrapper_setLogLevel":
			{
				final JsonObjectApi jsonObject = JsonObject.buildWithString(jsonObjectString, true);

				final String logLevel = jsonObject.getString("logLevel", null);

				if(TextUtil.isNullOrBlank(logLevel)) {
					logger.warnInvalidParameter(
						"setLogLevel", "logLevel", null);
					return;
				}

				Measurement.getInstance().setLogLevel(LogLevel.fromString(logLevel));
				break;
			}
			case "wrapper_augmentDeferredDeeplinkPrefetch":
			{
				final JsonObjectApi jsonObject = JsonObject.buildWithString(jsonObjectString, true);

				final String name = jsonObject.getString("name", null);
				// Only name is validated. The value is passed on as read, so it may be null.
				final String value = jsonObject.getString("value", null);

				if(TextUtil.isNullOrBlank(name)) {
					logger.warnInvalidParameter(
						"augmentDeferredDeeplinkPrefetch", "name", null);
					return;
				}

				Measurement.getInstance().augmentDeferredDeeplinkPrefetch(name, value);
				break;
			}
			case "wrapper_registerCustomDeviceIdentifier":
			{
				final JsonObjectApi jsonObject = JsonObject.buildWithString(jsonObjectString, true);

				final String name = jsonObject.getString("name", null);
				final String value = jsonObject.getString("value", null);

				if(TextUtil.isNullOrBlank(name)) {
					logger.warnInvalidParameter(
						"registerCustomDeviceIdentifier", "name", null);
					return;
				}

				Measurement.getInstance().registerCustomDeviceIdentifier(name, value);
				break;
			}
			case "wrapper_registerPrivacyProfile":
			{
				final JsonObjectApi jsonObject = JsonObject.buildWithString(jsonObjectString, true);

				final String name = jsonObject.getString("name", null);
				// The keys array is converted to a String array and passed on. Only name is
				// checked for blankness.
				final JsonArrayApi arrayKeys = jsonObject.getJsonArray("keys", true);

				if(TextUtil.isNullOrBlank(name)) {
					logger.warnInvalidParameter(
						"registerPrivacyProfile", "name", null);
					return;
				}

				Measurement.getInstance().registerPrivacyProfile(name, ObjectUtil.jsonArrayToStringArray(arrayKeys));
				break;
			}
			case "wrapper_registerEventDefaultParameter":
			{
				final JsonObjectApi jsonObject = JsonObject.buildWithString(jsonObjectString, true);

				final String name = jsonObject.getString("name", null);
				final JsonElementApi jsonElementValue = jsonObject.getJsonElement("value", true);

				if(TextUtil.isNullOrBlank(name)) {
					logger.warnInvalidParameter(
						"registerEventDefaultParameter", "name", null);
					return;
				}

				// The value's JSON type picks the overload. Boolean goes to the bool parameter,
				// any number goes through asDouble (so 3 becomes 3.0), and a string goes to the
				// string parameter. Each branch returns so only one registration happens.
				if(jsonElementValue.isBoolean()) {
					Measurement.getInstance().registerDefaultEventBoolParameter(name, jsonElementValue.asBoolean());
					return;
				}

				if(jsonElementValue.isNumber()) {
					Measurement.getInstance().registerDefaultEventNumberParameter(name, jsonElementValue.asDouble());
					return;
				}

				if(jsonElementValue.isString()) {
					Measurement.getInstance().registerDefaultEventStringParameter(name, jsonElementValue.asString());
					return;
				}

				// A null or invalid type was provided, so set to null.
				Measurement.getInstance().registerDefaultEventStringParameter(name, null);
				break;
			}
			case "wrapper_registerIdentityLink":
			{
				final JsonObjectApi jsonObject = JsonObject.buildWithString(jsonObjectString, true);

				final String name = jsonObject.getString("name", null);
				// name must be non-blank; value is forwarded without a check.
				final String value = jsonObject.getString("value", null);

				if(TextUtil.isNullOrBlank(name)) {
					logger.warnInvalidParameter(
						"registerIdentityLink", "name", null);
					return;
				}

				Measurement.getInstance().registerIdentityLink(name, value);
				break;
			}
			case "wrapper_setSleep":
			{
				final JsonObjectApi jsonObject = JsonObject.buildWithString(jsonObjectString, true);

				// The boxed Boolean lets a missing "enabled" be rejected rather than read as
				// false.
				final Boolean enabled = jsonObject.getBoolean("enabled", null);

				if(enabled == null) {
					logger.warnInvalidParameter(
						"setSleep", "enabled", null);
					return;
				}

				Measurement.getInstance().setSleep(enabled);
				break;
			}
			case "wrapper_setAppLimitAdTracking":
			{
				final JsonObjectApi jsonObject = JsonObject.buildWithString(jsonObjectString, true);

				// Same rule as setSleep: enabled must be present explicitly, or the call is
				// skipped.
				final Boolean enabled = jsonObject.getBoolean("enabled", null);

				if(enabled == null) {
					logger.warnInvalidParameter(
						"setAppLimitAdTracking", "enabled", null);
					return;
				}

				Measurement.getInstance().setAppLimitAdTracking(enabled);
				break;
			}
			case "wrapper_retrieveInstallAttribution":
			{
				if(executedAdvancedInstructionListener == null) {
					logger.warnInvalidParameter("retrieveInstallAttribution", "retrievedInstallAttributionListener", null);
					return;
				}

				Measurement.getInstance().retrieveInstallAttribution(installAttributionResult -> {
					final JsonObjectApi jsonObjectResult = JsonObject.build();
					// The attribution result's own JSON is nested under "installAttribution"
					// before being sent to the listener as a string.
					jsonObjectResult.setJsonObject("installAttribution", JsonObject.buildWithJSONObject(installAttributionResult.toJson()));
					executedAdvancedInstructionListener.onExecutedAdvancedInstruction(jsonObjectResult.toString());
				});
				break;
			}
			case "wrapper_setIntelligentConsentGranted":
			{
				final JsonObjectApi jsonObject = JsonObject.buildWithString(jsonObjectString, true);

				// granted must be present explicitly; otherwise nothing is changed.
				final Boolean granted = jsonObject.getBoolean("granted", null);

				if(granted == null) {
					logger.warnInvalidParameter(
						"setIntelligentConsentGranted", "granted", null);
					return;
				}

				Measurement.getInstance().setIntelligentConsentGranted(granted);
				break;
			}
			case "wrapper_setConfigCompletedListener":
			{
				// Unlike the other listener-based actions, a missing listener is not an error
				// here. It clears the completed-config listener in Measurement.
				if(executedAdvancedInstructionListener == null) {
					Measurement.getInstance().setCompletedConfigListener(null);
					break;
				}

				Measurement.getInstance().setCompletedConfigListener(configResult -> {
					final JsonObjectApi jsonObjectResult = JsonObject.build();
					// Each config result Measurement reports is nested under "config" and
					// forwarded to the same listener.
					jsonObjectResult.setJsonObject("config", JsonObject.buildWithJSONObject(configResult.toJson()));
					executedAdvancedInstructionListener.onExecutedAdvancedInstruction(jsonObjectResult.toString());
				});
				break;
			}
			case "wrapper_sendEvent":
			{
				final JsonObjectApi jsonObject = JsonObject.buildWithString(jsonObjectString, true);

				final String eventName = jsonObject.getString("eventName", null);
				// eventData, eventDataString and the receipt fields are optional. Only eventName
				// is required.
				final JsonObjectApi eventData = jsonObject.getJsonObject("eventData", false);
				final String eventDataString = jsonObject.getString("eventDataString", null);
				final String androidGooglePlayReceiptData = jsonObject.getString("androidGooglePlayReceiptData", null);
				final String androidGooglePlayReceiptSignature = jsonObject.getString("androidGooglePlayReceiptSignature", null);

				if(TextUtil.isNullOrBlank(eventName)) {
					logger.warnInvalidParameter(
						"sendEvent", "eventName", null);
					return;
				}

				final EventApi event = Event.buildWithEventName(eventName);

				// An empty eventData object is skipped, so only a non-empty custom dictionary is
				// merged into the event.
				if(eventData != null && eventData.length() > 0) {
					event.mergeCustomDictionary(eventData.toJSONObject());
				}

				if(!TextUtil.isNullOrBlank(eventDataString)) {
					event.setEventDataString(eventDataString);
				}

				// A receipt is attached only when both the data and the signature are non-blank.
				// Either one alone is dropped without a warning.
				if(!TextUtil.isNullOrBlank(androidGooglePlayReceiptData) && !TextUtil.isNullOrBlank(androidGooglePlayReceiptSignature)) {
					event.setGooglePlayReceipt(androidGooglePlayReceiptData, androidGooglePlayReceiptSignature);
				}

				event.send();
				break;
			}
			case "wrapper_processDeeplink":
			{
				// The listener is checked before any JSON parsing, so a request without one does
				// no work at all.
				if(executedAdvancedInstructionListener == null) {
					logger.warnInvalidParameter("processDeeplink", "processedDeeplinkListener", null);
					return;
				}

				final JsonObjectApi jsonObject = JsonObject.buildWithString(jsonObjectString, true);

				final String path = jsonObject.getString("path", null);
				// timeout is boxed so its absence selects the processDeeplink overload without a
				// timeout rather than passing a default. path is forwarded unchecked and may be
				// null.
				final Double timeout = jsonObject.getDouble("timeout", null);

				final ProcessedDeeplinkListener processedDeeplinkListener = processedDeeplinkResult -> {
					final JsonObjectApi processedDeeplinkObjectResult = JsonObject.build();
					processedDeeplinkObjectResult.setJsonObject("deeplink", JsonObject.buildWithJSONObject(processedDeeplinkResult.toJson()));
					executedAdvancedInstructionListener.onExecutedAdvancedInstruction(processedDeeplinkObjectResult.toString());
				};

				if(timeout != null) {
					Measurement.getInstance().processDeeplink(path, timeout, processedDeeplinkListener);
				} else {
					Measurement.getInstance().processDeeplink(path, processedDeeplinkListener);
				}
				break;
			}
			case "wrapper_registerCustomValue":
			{
				final JsonObjectApi jsonObject = JsonObject.buildWithString(jsonObjectString, true);

				final String name = jsonObject.getString("name", null);
				final JsonElementApi jsonElementValue = jsonObject.getJsonElement("value", true);

				if(TextUtil.isNullOrBlank(name)) {
					logger.warnInvalidParameter(
						"registerCustomValue", "name", null);
					return;
				}

				// Same type dispatch as registerEventDefaultParameter. Boolean, number (as double)
				// and string each pick an overload, and anything else registers a null string
				// value.
				if(jsonElementValue.isBoolean()) {
					Measurement.getInstance().registerCustomBoolValue(name, jsonElementValue.asBoolean());
					return;
				}

				if(jsonElementValue.isNumber()) {
					Measurement.getInstance().registerCustomNumberValue(name, jsonElementValue.asDouble());
					return;
				}

				if(jsonElementValue.isString()) {
					Measurement.getInstance().registerCustomStringValue(name, jsonElementValue.asString());
					return;
				}

				// A null or invalid type was provided, so set to null.
				Measurement.getInstance().registerCustomStringValue(name, null);
				break;
			}
			case "wrapper_getStarted":
			{
				if(executedAdvancedInstructionListener == null) {
					logger.warnInvalidParameter("getStarted", "getStartedListener", null);
					return;
				}

				// isStarted is read right away on the calling thread. Only delivery of the
				// {"started":...} payload is posted to the UI thread through TaskManager.
				final JsonObjectApi jsonObjectResult = JsonObject.build();
				jsonObjectResult.setBoolean("started", Measurement.getInstance().isStarted());
				TaskManager.getInstance().runOnUiThread(() -> executedAdvancedInstructionListener.onExecutedAdvancedInstruction(jsonObjectResult.toString()));
				break;
			}
			default:
			{
				// Unrecognised actions only produce a trace log and have no other effect.
				logger.trace("Unknown instruction: " + action);
				break;
			}
		}
	}
}
