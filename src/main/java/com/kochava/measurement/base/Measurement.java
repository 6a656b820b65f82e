/*
 * Process-wide singleton facade for the measurement SDK: each host-facing call logs itself, cleans
 * its inputs through SanitizeUtil and returns early on input it rejects. Accepted calls mostly
 * become jobs or dependencies handed to the inherited queue method. startModule, the Module hook,
 * registers a fixed set of dependencies, jobs and job groups. The two start methods share
 * startSdk, which builds an InstanceState and the Controller whose presence is what isStarted
 * reports; shutdown clears that controller and resets the TaskManager and the global Logger.
 * Nearly every public method holds the inherited lock, so host calls from different threads run
 * one at a time.
 */
package com.kochava.measurement.base;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonElement;
import com.kochava.core.json.internal.JsonElementApi;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.process.Process;
import com.kochava.core.util.internal.AppUtil;
import com.kochava.core.util.internal.SanitizeUtil;
import com.kochava.core.util.internal.TextUtil;
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.measurement.base.attribution.RetrievedInstallAttributionListener;
import com.kochava.measurement.base.attribution.internal.DependencyAttributionWait;
import com.kochava.measurement.base.attribution.internal.JobRetrieveInstallAttribution;
import com.kochava.measurement.base.config.CompletedConfigListener;
import com.kochava.measurement.base.config.internal.JobConfig;
import com.kochava.measurement.base.config.internal.JobConfigNotifyCompleted;
import com.kochava.measurement.base.deeplinks.ProcessedDeeplinkListener;
import com.kochava.measurement.base.deeplinks.internal.DependencyClickTrackingWait;
import com.kochava.measurement.base.deeplinks.internal.JobPayloadQueueClicks;
import com.kochava.measurement.base.deeplinks.internal.JobProcessDeferredDeeplink;
import com.kochava.measurement.base.deeplinks.internal.JobProcessStandardDeeplink;
import com.kochava.measurement.base.deeplinks.internal.JobRegisterDeeplinkWrapperDomain;
import com.kochava.measurement.base.deeplinks.internal.JobRegisterDeeplinksAugmentation;
import com.kochava.measurement.base.events.Event;
import com.kochava.measurement.base.events.EventApi;
import com.kochava.measurement.base.events.internal.JobBuildEvent;
import com.kochava.measurement.base.events.internal.JobPayloadQueueEvents;
import com.kochava.measurement.base.events.internal.JobRegisterDefaultEventParameter;
import com.kochava.measurement.base.install.internal.DependencyIdentityLinkTrackingWait;
import com.kochava.measurement.base.install.internal.DependencyInstallCompleted;
import com.kochava.measurement.base.install.internal.DependencyInstallTrackingWait;
import com.kochava.measurement.base.install.internal.JobInstall;
import com.kochava.measurement.base.install.internal.JobPayloadQueueIdentityLinks;
import com.kochava.measurement.base.install.internal.JobPayloadQueueUpdates;
import com.kochava.measurement.base.install.internal.JobRegisterCustomIdentifier;
import com.kochava.measurement.base.install.internal.JobRegisterCustomValue;
import com.kochava.measurement.base.install.internal.JobRegisterIdentityLink;
import com.kochava.measurement.base.install.internal.JobSetAppLimitAdTracking;
import com.kochava.measurement.base.install.internal.JobUpdateInstall;
import com.kochava.measurement.base.installid.RetrievedInstallIdListener;
import com.kochava.measurement.base.installid.internal.JobRetrieveInstallId;
import com.kochava.measurement.base.internal.Controller;
import com.kochava.measurement.base.internal.DependencyHostSleep;
import com.kochava.measurement.base.internal.DependencyRateLimit;
import com.kochava.measurement.base.internal.ExecutedAdvancedInstructionListener;
import com.kochava.measurement.base.internal.InstanceState;
import com.kochava.measurement.base.internal.InstanceStateApi;
import com.kochava.measurement.base.internal.JobExecuteAdvancedInstruction;
import com.kochava.measurement.base.internal.SdkVersion;
import com.kochava.measurement.base.internal.SdkVersionApi;
import com.kochava.measurement.base.internal.WrapperMethods;
import com.kochava.measurement.base.job.internal.Jobs;
import com.kochava.measurement.base.log.LogLevel;
import com.kochava.measurement.base.log.internal.Logger;
import com.kochava.measurement.base.modules.internal.MeasurementControllerApi;
import com.kochava.measurement.base.modules.internal.Module;
import com.kochava.measurement.base.payload.internal.JobBackFillPayloads;
import com.kochava.measurement.base.privacy.consent.internal.ConsentState;
import com.kochava.measurement.base.privacy.consent.internal.JobSetConsentState;
import com.kochava.measurement.base.privacy.profile.internal.DependencyPrivacyProfileSleep;
import com.kochava.measurement.base.privacy.profile.internal.JobUpdatePrivacyProfile;
import com.kochava.measurement.base.privacy.profile.internal.PrivacyProfile;
import com.kochava.measurement.base.profile.internal.Profile;
import com.kochava.measurement.base.profile.internal.ProfileApi;
import com.kochava.measurement.base.session.internal.JobPayloadQueueSessions;
import com.kochava.measurement.base.task.internal.TaskManager;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public final class Measurement
	extends Module<MeasurementControllerApi>
	implements MeasurementApi
{
	/**
	 * One class logger shared by static and instance code; the constructor hands it to the Module
	 * base, and the sanitizers below get it so they can log rejected parameters themselves.
	 */
	private static final ClassLoggerApi logger = Logger.getInstance().buildClassLogger( "Base", "Measurement" );
	/**
	 * Monitor used only by getInstance to guard the first creation of the singleton; it is
	 * separate from the inherited lock that the API methods use.
	 */
	private static final Object instanceLock = new Object();
	private static Measurement instance = null;  // This is the Measurement SDKs primary instance singleton

	/**
	 * Holds the SDK version, build date and wrapper details. The "wrapper" advanced instruction
	 * writes the wrapper fields before start, startSdk reads them into the InstanceState, and
	 * shutdownModule resets this object.
	 */
	public final SdkVersionApi sdkVersion = SdkVersion.build();

	/**
	 * Returns the singleton instance of the Measurement API, creating it on first use.
	 * @return The singleton instance.
	 */
	@NonNull
	public static MeasurementApi getInstance( )
	{
		// The first check skips the monitor once the instance exists. The second check, inside the
		// monitor, stops two threads that both saw null from each building a Measurement.
		if ( instance == null )
		{
			synchronized ( instanceLock )
			{
				if ( instance == null )
				{
					instance = new Measurement();
				}
			}
		}

		return instance;
	}

	/**
	 * Private, so getInstance is the only way to get a Measurement; the logger is handed to the
	 * Module base.
	 */
	private Measurement( )
	{
		super( logger );
	}

	/**
	 * Module hook that receives the start context. It registers the dependencies first, then the
	 * individual jobs, then the job groups built by Jobs; each queue call adds one item, so a new
	 * job needs its own queue call here to run at all.
	 */
	@Override
	protected void startModule( final @NonNull Context context )
	{
		queue( DependencyRateLimit.build() );

		queue( DependencyPrivacyProfileSleep.build() );

		queue( DependencyAttributionWait.build() );

		queue( DependencyInstallTrackingWait.build() );

		queue( DependencyClickTrackingWait.build() );

		queue( DependencyIdentityLinkTrackingWait.build() );

		queue( DependencyInstallCompleted.build() );

		queue( JobConfig.build() );

		queue( JobInstall.build() );

		queue( JobUpdateInstall.build() );

		queue( JobBackFillPayloads.build() );

		queue( JobPayloadQueueClicks.build() );

		queue( JobPayloadQueueUpdates.build() );

		queue( JobPayloadQueueIdentityLinks.build() );

		queue( JobPayloadQueueSessions.build() );

		queue( JobPayloadQueueEvents.build() );

		queue( Jobs.buildGroupPublicApiPriority1Complete() );

		queue( Jobs.buildGroupPublicApiPriority2Start() );

		queue( Jobs.buildGroupPublicApiPriority2Complete() );

		queue( Jobs.buildGroupPublicApiPriority3Start() );

		queue( Jobs.buildGroupPublicApiPriority3Complete() );

		queue( Jobs.buildGroupConfigStart() );

		queue( Jobs.buildGroupConfigComplete() );

		queue( Jobs.buildGroupInstallStart() );

		queue( Jobs.buildGroupInstallComplete() );

		queue( Jobs.buildGroupQueuesStart() );

		queue( Jobs.buildGroupQueuesBase() );

		queue( Jobs.buildGroupQueuesComplete() );

		queue( Jobs.buildGroupSleep() );

		queue( Jobs.buildGroupDatapointsStart() );

		queue( Jobs.buildGroupDatapointsComplete() );

		queue( Jobs.buildGroupPublicApiPostInstallStart() );

		queue( Jobs.buildGroupPublicApiPostInstallComplete() );
	}

	/**
	 * Only the version holder is reset here. Any wrapper details set earlier through
	 * executeAdvancedInstruction are stored in that holder.
	 */
	@Override
	protected void shutdownModule( )
	{
		sdkVersion.reset();
	}

	/**
	 * Reads the numeric level from the global Logger and maps it back to the public enum through
	 * LogLevel.fromLevel, so it reflects whatever setLogLevel last stored.
	 */
	public LogLevel getLogLevel( )
	{
		return LogLevel.fromLevel( Logger.getInstance().getLogLevel() );
	}

	/**
	 * "Started" means only that a Controller is set: startSdk sets one and shutdown sets it back
	 * to null.
	 */
	@Override
	public boolean isStarted( )
	{
		synchronized ( lock )
		{
			return getController() != null;
		}
	}

	/*
	 Builds the instance state and starts the controller, provided the call comes from the primary
	 process and the SDK is not already started.
	 */
	private void startSdk( final @Nullable Context context,
						   final @Nullable String appGuid,
						   final @Nullable String partnerName )
	{
		// Written before any check, so the version marker appears in the trace even when the start
		// is then rejected.
		logger.trace( "!SDK-VERSION-STRING!:com.kochava.measurement:Base:release:6.0.0" );

		// A null context, or one whose application context is null, goes to the else branch and
		// logs an invalid context parameter.
		if ( context != null && context.getApplicationContext() != null ) {
			// Starting from any process other than the app's primary one logs the expected and
			// actual process names and returns without building anything.
			if ( !Process.getInstance().isPrimaryProcess( context.getApplicationContext() ))
			{
				logger.warnInvalidState( "start", "not running in the primary process. Expected " + Process.getInstance().getPrimaryProcessName( context.getApplicationContext() ) + " but was " + AppUtil.getProcessName( context ) );
				return;
			}

			// A second start while a controller exists is ignored; the host must call shutdown
			// before it can start again with different parameters.
			if ( getController() != null )
			{
				logger.warnInvalidState( "start", "already started" );
				return;
			}

			final long startUptimeMillis = TimeUtil.currentTimeMillis();
			final long startRealtimeMillis = TimeUtil.realtimeMillis();
			final Context storedContext = context.getApplicationContext();
			final String sdkVersionString = sdkVersion.getVersion();
			final String sdkPublishDate = sdkVersion.getBuildDate();
			// A short random tag made from the first five characters of a random UUID; for
			// example, "123e4567-e89b-..." gives "123e4".
			final String instanceId = UUID.randomUUID().toString().substring( 0, 5 );
			// The state stores the application context, not the caller's context, along with
			// whichever of appGuid and partnerName was given; the other is null.
			final InstanceStateApi instanceState =
				InstanceState.build( startUptimeMillis, startRealtimeMillis,
					storedContext, appGuid, partnerName,
					TaskManager.getInstance(), sdkVersionString, sdkPublishDate,
					instanceId, "android",
					sdkVersion.getWrapperModuleDetails() );

			logger.infoDiagnostic( "Started SDK " + sdkVersionString + " published " + sdkPublishDate );
			logger.infoDiagnostic( "The log level is set to " + getLogLevel() );
			logger.debugDiagnostic( "The kochava app GUID provided was " + instanceState.getInputAppGuid() );

			// Failures while building or starting the controller are logged and not thrown to the
			// host. setController runs before start, so if start throws, the controller stays set
			// and isStarted returns true.
			try
			{
				setController( Controller.build( instanceState ) );
				getController().start();
			}
			catch ( final Throwable e )
			{
				logger.errorUnknownException( "start", e );
			}
		}
		else
		{
			logger.errorInvalidParameter( "start", "context", null );
		}
	}

	/**
	 * The GUID is sanitized with a 256 limit. A null result from the sanitizer ends the call after
	 * the log line, so startSdk never sees a null GUID from this path.
	 */
	@Override
	public void startWithAppGuid( final @Nullable Context context, final @Nullable String appGuid )
	{
		synchronized ( lock )
		{
			final String internalAppGuid = SanitizeUtil.sanitizeStringParameter( appGuid, 256, false, logger, "startWithAppGuid", "appGuid" );
			logger.infoDiagnostic( "Host called API: Start With App GUID " + internalAppGuid );

			if ( internalAppGuid == null )
			{
				return;
			}

			// Passes no partner name, so the instance is identified only by the GUID.
			startSdk( context, internalAppGuid, null );
		}
	}

	/**
	 * Mirror of startWithAppGuid, keyed by partner name instead of app GUID.
	 */
	@Override
	public void startWithPartnerName( final @Nullable Context context, final @Nullable String partnerName )
	{
		synchronized ( lock )
		{
			final String internalPartnerName = SanitizeUtil.sanitizeStringParameter( partnerName, 256, false, logger, "startWithPartnerName", "partnerName" );
			logger.infoDiagnostic( "Host called API: Start With Partner Name " + internalPartnerName );

			if ( internalPartnerName == null )
			{
				return;
			}

			// Passes no app GUID, so the instance is identified only by the partner name.
			startSdk( context, null, internalPartnerName );
		}
	}

	/**
	 * Tears down whatever is running. When nothing is running and deletion is requested, it still
	 * deletes stored data by loading the profile by itself.
	 */
	@Override
	public void shutdown( final @Nullable Context context, final boolean shouldDeleteStoredData )
	{
		synchronized ( lock )
		{
			logger.infoDiagnostic( "Host called API: Shutdown and " + ( shouldDeleteStoredData ? "delete data" : "keep data" ) );

			// The context is required even when the SDK was never started, because the deletion
			// branch below needs it to build a Profile.
			if ( context == null )
			{
				logger.warnInvalidParameter( "shutdown", "context", null );
				return;
			}

			// Recorded before the controller is cleared, so the deletion branch can tell whether
			// the controller already handled the data deletion.
			final boolean initialized = getController() != null;

			if ( initialized )
			{
				try
				{
					// If it isn't already shut down, shut down the sdk
					getController().shutdown( shouldDeleteStoredData );
				}
				catch ( final Throwable e )
				{
					logger.warnUnknownException( "shutdown", e );
				}
			}

			// Cleared even when the controller's shutdown threw, so isStarted reports false from
			// here on and a new start is allowed.
			setController( null );

			// At this point the controller will not run anything more.
			TaskManager.getInstance().reset();

			// Without a running controller, load the stored profile directly so its data can be deleted
			if ( shouldDeleteStoredData && !initialized )
			{
				// The profile is built on the TaskManager that was just reset, and deletion runs
				// only after the load callback. It finishes after this method returns, and the log
				// line marks when it is done.
				final ProfileApi profile = Profile.build( context, TaskManager.getInstance(), 0L );
				profile.load( () ->
				{
					profile.shutdown( true );
					logger.info( "shutdown, completed async data deletion" );
				} );
			}

			// The global logger is reset on every shutdown that got a context, whether or not the
			// SDK was running.
			Logger.getInstance().reset();
		}
	}

	/**
	 * Every sendEvent variant builds an Event and funnels it into sendEventWithEvent, so the
	 * checks on the event and its name live in one place. Re-entering the same lock there is
	 * allowed because Java monitors are reentrant.
	 */
	@Override
	public void sendEvent( final @Nullable String eventName )
	{
		synchronized ( lock )
		{
			sendEventWithEvent( Event.buildWithEventName( eventName ) );
		}
	}

	/**
	 * The three dictionary overloads differ only in the container type passed to
	 * mergeCustomDictionary: JSONObject, Map or Bundle.
	 */
	@Override
	public void sendEventWithDictionary( final @Nullable String eventName, final @Nullable JSONObject eventData )
	{
		synchronized ( lock )
		{
			sendEventWithEvent( Event.buildWithEventName( eventName ).mergeCustomDictionary( eventData ) );
		}
	}

	@Override
	public void sendEventWithDictionary( final @Nullable String eventName, final @Nullable Map<String, Object> eventData )
	{
		synchronized ( lock )
		{
			sendEventWithEvent( Event.buildWithEventName( eventName ).mergeCustomDictionary( eventData ) );
		}
	}

	@Override
	public void sendEventWithDictionary( final @Nullable String eventName, final @Nullable Bundle eventData )
	{
		synchronized ( lock )
		{
			sendEventWithEvent( Event.buildWithEventName( eventName ).mergeCustomDictionary( eventData ) );
		}
	}

	@Override
	public void sendEventWithEvent( final @Nullable EventApi event )
	{
		synchronized ( lock )
		{
			logger.infoDiagnostic( "Host called API: Send Event" );

			// A null event is rejected here; the logged method name is "sendWithEvent".
			if ( event == null )
			{
				logger.warnInvalidParameter( "sendWithEvent", "event", null );
				return;
			}

			// An event whose name is empty is rejected before anything is queued.
			if ( event.getEventName().isEmpty() )
			{
				logger.warnInvalidParameter( "sendWithEvent", "eventName", null );
				return;
			}

			// Only the event's data is wrapped as a JsonObject and queued; the event is built
			// later by JobBuildEvent.
			queue( JobBuildEvent.build( JsonObject.buildWithJSONObject( event.getData() ) ) );
		}
	}

	@Override
	public void sendEventWithString( final @Nullable String eventName, final @Nullable String eventDataString )
	{

		synchronized ( lock )
		{
			// The raw data string is attached to the event as it is; any parsing happens in Event
			// or later, not here.
			sendEventWithEvent( Event.buildWithEventName( eventName ).setEventDataString( eventDataString ) );
		}
	}

	@Override
	public void setAppLimitAdTracking( final boolean enabled )
	{
		synchronized ( lock )
		{
			logger.infoDiagnostic( "Host called API: Set LAT " + ( enabled ? "Enabled" : "Disabled" ) );

			// No input to sanitize, so the flag is queued directly as a job.
			queue( JobSetAppLimitAdTracking.build( enabled ) );
		}
	}

	@Override
	public void setIntelligentConsentGranted( final boolean consentGranted )
	{
		synchronized ( lock )
		{
			logger.infoDiagnostic( "Host called API: Set Intelligent Consent " + ( consentGranted ? "Granted" : "Declined" ) );

			// The boolean maps to one of two ConsentState values: true gives GRANTED, false gives
			// DECLINED.
			queue( JobSetConsentState.build( consentGranted ? ConsentState.GRANTED : ConsentState.DECLINED ) );
		}
	}

	@Override
	public void setLogLevel( final @Nullable LogLevel logLevel )
	{
		synchronized ( lock )
		{
			logger.infoDiagnostic( "Host called API: Set Log Level " + logLevel );

			// A null level is rejected and the current level is kept.
			if ( logLevel == null )
			{
				logger.warnInvalidParameter( "setLogLevel", "level", null );
				return;
			}

			// Stored on the global Logger as the integer from toLevel; that same integer is
			// compared below.
			Logger.getInstance().setLogLevel( logLevel.toLevel() );

			// Warn when the level is more verbose than Info
			if ( logLevel.toLevel() < 4 )
			{
				logger.warn( logLevel + " log level detected. Set to Info or lower prior to publishing" );
			}
		}
	}

	@Override
	public void setSleep( final boolean enabled )
	{
		synchronized ( lock )
		{
			logger.infoDiagnostic( "Host called API: Sleep " + ( enabled ? "Stop" : "Start" ) );

			// The host flag is queued as a sleep dependency. The log says "Stop" when enabled is
			// true and "Start" when it is false.
			queue( DependencyHostSleep.build( enabled ) );
		}
	}

	/**
	 * Shared by the three registerCustom*Value methods, which call it while holding the lock. A
	 * null value means the key is cleared, and a key the sanitizer turns to null drops the call.
	 */
	private void registerCustomValue( final @Nullable String key, final @Nullable JsonElementApi value )
	{
		final String internalKey = SanitizeUtil.sanitizeStringParameter( key, 256, false, logger, "registerCustomValue", "name" );

		logger.infoDiagnostic( "Host called API: Register Custom Value " + ( value != null ? "setting " : "clearing " ) + internalKey );

		if ( internalKey == null )
		{
			return;
		}

		queue( JobRegisterCustomValue.build( internalKey, value ) );
	}

	@Override
	public void registerCustomBoolValue( final @Nullable String key, final @Nullable Boolean value )
	{
		synchronized ( lock )
		{
			// The sanitized Boolean may be null; a null result clears the key instead of setting
			// it.
			final Boolean internalValue = SanitizeUtil.sanitizeBoolParameter( value, true, logger, "registerCustomBoolValue", "value" );

			registerCustomValue( key, internalValue != null ? JsonElement.fromBoolean( internalValue ) : null );
		}
	}

	@Override
	public void registerCustomNumberValue( final @Nullable String key, final @Nullable Double value )
	{
		synchronized ( lock )
		{
			final Double internalValue = SanitizeUtil.sanitizeDoubleParameter( value, true, logger, "registerCustomNumberValue", "value" );

			registerCustomValue( key, internalValue != null ? JsonElement.fromDouble( internalValue ) : null );
		}
	}

	@Override
	public void registerCustomStringValue( final @Nullable String key, final @Nullable String value )
	{
		synchronized ( lock )
		{
			final String internalValue = SanitizeUtil.sanitizeStringParameter( value, 256, true, logger, "registerCustomStringValue", "value" );

			// A null or blank string becomes null, so a value such as "   " clears the custom
			// value instead of storing spaces.
			registerCustomValue( key, !TextUtil.isNullOrBlank( internalValue ) ? JsonElement.fromString( internalValue ) : null );
		}
	}

	@Override
	public void registerDeeplinkWrapperDomain( final @Nullable String domain )
	{
		synchronized ( lock )
		{
			// A domain the sanitizer turns to null is logged and then dropped without queuing.
			final String internalDomain = SanitizeUtil.sanitizeStringParameter( domain, 256, false, logger, "registerDeeplinkWrapperDomain", "domain" );
			logger.infoDiagnostic( "Host called API: Register Deeplink Wrapper Domain setting " + internalDomain );

			if ( internalDomain == null )
			{
				return;
			}

			queue( JobRegisterDeeplinkWrapperDomain.build( internalDomain ) );
		}
	}

	@Override
	public void augmentDeferredDeeplinkPrefetch( final @Nullable String key, final @Nullable String value )
	{
		synchronized ( lock )
		{
			final String internalKey = SanitizeUtil.sanitizeStringParameter( key, 256, false, logger, "augmentDeferredDeeplinkPrefetch", "name" );
			// The value may end up null; it is passed on as it is, and the job gets the key with
			// no value.
			final String internalValue = SanitizeUtil.sanitizeStringParameter( value, 256, true, logger, "augmentDeferredDeeplinkPrefetch", "value" );

			logger.infoDiagnostic( "Host called API: Augment Deferred Deeplink Prefetch " + ( value != null ? "setting " : "clearing " ) + key );

			if ( internalKey == null )
			{
				return;
			}

			queue( JobRegisterDeeplinksAugmentation.build( internalKey, internalValue ) );
		}
	}

	@Override
	public void registerPrivacyProfile( final @Nullable String name, final @Nullable String[] identityLinkKeys )
	{
		synchronized ( lock )
		{
			final String internalName = SanitizeUtil.sanitizeStringParameter( name, 256, false, logger, "registerPrivacyProfile", "name" );
			// Sanitizes the keys array with a 256 limit on each element; the result may be null.
			final String[] internalIdentityLinkKeys = SanitizeUtil.sanitizeStringArrayParameter( identityLinkKeys,
				-1, true,
				256, false,
				logger, "registerPrivacyProfile", "keys" );

			logger.infoDiagnostic( "Host called API: Register Privacy Profile " + ( internalIdentityLinkKeys != null ? "setting " : "clearing " ) + internalName );

			if ( internalName == null )
			{
				return;
			}

			// Profile names starting with an underscore are refused here, and the same rule
			// appears in setPrivacyProfileEnabled.
			if ( internalName.startsWith( "_" ) )
			{
				logger.warnInvalidParameter( "registerPrivacyProfile", "name", "names starting with an underscore are reserved for internal use" );
				return;
			}

			// The profile is built with the name, false, an empty array, and the sanitized keys; a
			// null keys array becomes an empty one.
			queue( JobUpdatePrivacyProfile.buildRegisterProfile( PrivacyProfile.build( internalName,
				false,
				new String[] { },
				internalIdentityLinkKeys != null ? internalIdentityLinkKeys : new String[] { } ) ) );
		}
	}

	@Override
	public void setPrivacyProfileEnabled( final @Nullable String name, final boolean enabled )
	{
		synchronized ( lock )
		{
			final String internalName = SanitizeUtil.sanitizeStringParameter( name, 256, false, logger, "setPrivacyProfileEnabled", "name" );

			logger.infoDiagnostic( "Host called API: Set Privacy Profile " + internalName + " " + ( enabled ? "Enabled" : "Disabled" ) );

			if ( internalName == null )
			{
				return;
			}

			if ( internalName.startsWith( "_" ) )
			{
				logger.warnInvalidParameter( "setPrivacyProfileEnabled", "name", "names starting with an underscore are reserved for internal use" );
				return;
			}

			// The name is queued with the flag only after it passes the null and underscore checks
			// above.
			queue( JobUpdatePrivacyProfile.buildSetProfileEnabled( internalName, enabled ) );
		}
	}

	@Override
	public void registerCustomDeviceIdentifier( final @Nullable String key, final @Nullable String value )
	{
		synchronized ( lock )
		{
			final String internalKey = SanitizeUtil.sanitizeStringParameter( key, 256, false, logger, "registerCustomDeviceIdentifier", "name" );
			final String internalValue = SanitizeUtil.sanitizeStringParameter( value, 256, true, logger, "registerCustomDeviceIdentifier", "value" );

			logger.infoDiagnostic( "Host called API: Register Custom Device Identifier " + ( internalValue != null ? "setting " : "clearing " ) + internalKey );

			if ( internalKey == null )
			{
				return;
			}

			// A null sanitized value is passed as a null element, which the log above reports as
			// clearing the identifier.
			queue( JobRegisterCustomIdentifier.build(
				internalKey,
				internalValue != null ? JsonElement.fromString( internalValue ) : null
			) );
		}
	}

	@Override
	public void registerIdentityLink( final @Nullable String key, final @Nullable String value )
	{
		synchronized ( lock )
		{
			final String internalKey = SanitizeUtil.sanitizeStringParameter( key, 256, false, logger, "registerIdentityLink", "name" );
			final String internalValue = SanitizeUtil.sanitizeStringParameter( value, 256, true, logger, "registerIdentityLink", "value" );

			logger.infoDiagnostic( "Host called API: Register Identity Link " + ( internalValue != null ? "setting " : "clearing " ) + internalKey );

			if ( internalKey == null )
			{
				return;
			}

			// Unlike the custom identifier, the value goes to the job as a plain string, which may
			// be null.
			queue( JobRegisterIdentityLink.build( internalKey, internalValue ) );
		}
	}

	@Override
	public void registerDefaultEventBoolParameter( final @Nullable String name, final @Nullable Boolean value )
	{
		synchronized ( lock )
		{
			final Boolean internalValue = SanitizeUtil.sanitizeBoolParameter( value, true, logger, "registerDefaultBoolParameter", "value" );

			// Null after sanitizing clears the default parameter of this name.
			registerDefaultEventParameter( name, internalValue != null ? JsonElement.fromBoolean( internalValue ) : null );
		}
	}

	@Override
	public void registerDefaultEventNumberParameter( final @Nullable String name, final @Nullable Double value )
	{
		synchronized ( lock )
		{
			final Double internalValue = SanitizeUtil.sanitizeDoubleParameter( value, true, logger, "registerDefaultNumberParameter", "value" );

			registerDefaultEventParameter( name, internalValue != null ? JsonElement.fromDouble( internalValue ) : null );
		}
	}

	@Override
	public void registerDefaultEventStringParameter( final @Nullable String name, final @Nullable String value )
	{
		synchronized ( lock )
		{
			final String internalValue = SanitizeUtil.sanitizeStringParameter( value, 256, true, logger, "registerDefaultStringParameter", "value" );

			// Only null clears here; a blank string that survives sanitizing is stored, unlike
			// registerCustomStringValue, which also clears on blank.
			registerDefaultEventParameter( name, internalValue != null ? JsonElement.fromString( internalValue ) : null );
		}
	}

	@Override
	public void registerDefaultEventUserId( final @Nullable String appProvidedUserId )
	{
		synchronized ( lock )
		{
			// Goes through the string parameter path with the fixed name "user_id", so it gets the
			// same sanitizing and the same clear-on-null behavior.
			registerDefaultEventStringParameter( "user_id", appProvidedUserId );
		}
	}

	/**
	 * Common end of the registerDefaultEvent* methods, called while the lock is held; the name is
	 * sanitized here, after the value already was.
	 */
	private void registerDefaultEventParameter( final @Nullable String name, final @Nullable JsonElementApi value )
	{
		final String internalName = SanitizeUtil.sanitizeStringParameter( name, 256, false, logger, "registerDefaultParameter", "name" );

		logger.infoDiagnostic( "Host called API: Register Default Event Parameter " + ( value != null ? "setting " : "clearing " ) + internalName );

		if ( internalName == null )
		{
			return;
		}

		queue( JobRegisterDefaultEventParameter.build( internalName, value ) );
	}

	@Override
	public void retrieveInstallAttribution( final @Nullable RetrievedInstallAttributionListener retrievedInstallAttributionListener )
	{
		synchronized ( lock )
		{
			logger.infoDiagnostic( "Host called API: Request Attribution" );

			// A listener is required because the result is only delivered through it; without one
			// nothing is queued.
			if ( retrievedInstallAttributionListener == null )
			{
				logger.warnInvalidParameter( "retrieveInstallAttribution", "retrievedInstallAttributionListener", null );
				return;
			}

			queue( JobRetrieveInstallAttribution.build( retrievedInstallAttributionListener ) );
		}
	}

	@Override
	public void retrieveInstallId( final @Nullable RetrievedInstallIdListener retrievedInstallIdListener )
	{
		synchronized ( lock )
		{
			logger.infoDiagnostic( "Host called API: Retrieve Kochava Install Id" );

			// Same rule as attribution: a null listener is logged and nothing is queued.
			if ( retrievedInstallIdListener == null )
			{
				logger.warnInvalidParameter( "retrieveDeviceId", "retrievedDeviceIdListener", null );
				return;
			}

			queue( JobRetrieveInstallId.build( retrievedInstallIdListener ) );
		}
	}

	@Override
	public void processDeeplink( final @Nullable String uriString,
								 final @Nullable ProcessedDeeplinkListener processedDeeplinkListener )
	{
		// Uses a default timeout of 10.0 seconds and the full overload's validation.
		processDeeplink( uriString, 10.0, processedDeeplinkListener );
	}

	@Override
	public void processDeeplink( final @Nullable String uriString,
								 final double timeoutSeconds,
								 final @Nullable ProcessedDeeplinkListener processedDeeplinkListener )
	{
		synchronized ( lock )
		{
			// URIs are allowed up to 65535 characters here, much longer than the 256 limit used
			// for other strings.
			final String internalUriString = SanitizeUtil.sanitizeStringParameter( uriString, 65535, true, logger, "processDeeplink", "path" );

			logger.infoDiagnostic( "Host called API: Process Deeplink" );

			// The listener is checked first, so a call with no listener is dropped even when the
			// URI is valid.
			if ( processedDeeplinkListener == null )
			{
				logger.warnInvalidParameter( "processDeeplink", "processedDeeplinkListener", null );
				return;
			}

			final long timeoutMillis = TimeUtil.secondsDecimalToMillis( timeoutSeconds );

			// A null or blank URI asks for the deferred deeplink; any other URI is handled as a
			// standard deeplink. Both use the same timeout in milliseconds.
			if ( TextUtil.isNullOrBlank( internalUriString ) )
			{
				queue( JobProcessDeferredDeeplink.build( timeoutMillis, processedDeeplinkListener ) );
			}
			else {
				queue( JobProcessStandardDeeplink.build( internalUriString, timeoutMillis, processedDeeplinkListener ) );
			}
		}
	}

	@Override
	public void executeAdvancedInstruction( final @Nullable Context context,
											final @Nullable String instruction,
											final @Nullable String value,
											final @Nullable ExecutedAdvancedInstructionListener executedAdvancedInstructionListener )
	{
		synchronized ( lock )
		{
			// Checked before anything else, even though the context is only used on the "wrapper_"
			// path.
			if ( context == null || context.getApplicationContext() == null )
			{
				logger.errorInvalidParameter( "executeAdvancedInstruction", "context", null );
				return;
			}

			final String internalInstruction = SanitizeUtil.sanitizeStringParameter( instruction, 256, false,
				logger, "executeAdvancedInstruction", "name" );
			// The value is sanitized with a -1 limit, unlike the 256 limit on the instruction
			// name.
			final String internalValue = SanitizeUtil.sanitizeStringParameter( value, -1, true,
				logger, "executeAdvancedInstruction", "value" );

			// Instructions with the "wrapper_" prefix run at once through WrapperMethods on the
			// calling thread, without the diagnostic log, and a null value is passed as "".
			if ( internalInstruction != null && internalInstruction.startsWith( "wrapper_" ) )
			{
				try
				{
					WrapperMethods.executeAction( context, internalInstruction, internalValue != null ? internalValue : "", executedAdvancedInstructionListener );
				}
				catch ( final Throwable e )
				{
					logger.warnUnknownException( "executeAdvancedInstruction", e );
				}
			}
			else
			{
				logger.infoDiagnostic( "Host called API: Execute Advanced Instruction " + internalInstruction );
				logger.trace( internalValue );

				// A null instruction is logged and then dropped.
				if ( internalInstruction == null )
				{
					return;
				}

				final String internalValueTrustworthy = internalValue != null ? internalValue : "";

				try
				{
					switch ( internalInstruction )
					{
						// The exact name "wrapper" sets the wrapper name, version and build date
						// on sdkVersion from a JSON value with the keys "name", "version" and
						// "build_date".
						case "wrapper":
						{
							// Wrapper details can only be set before the SDK starts
							if ( isStarted() )
							{
								// Once a controller exists, its InstanceState already holds the
								// wrapper details, so later changes are ignored.
								return;
							}

							// The value has been turned from null into "", so parsing always gets
							// a string; any exception from parsing is caught and logged below.
							final JsonObjectApi json = JsonObject.buildWithString( internalValueTrustworthy );

							sdkVersion.setWrapperName( json.getString( "name", null ) );
							sdkVersion.setWrapperVersion( json.getString( "version", null ) );
							sdkVersion.setWrapperBuildDate( json.getString( "build_date", null ) );

							break;
						}

						default:
						{
							// Any other instruction is queued with the sanitized value, which may
							// still be null here.
							queue( JobExecuteAdvancedInstruction.build( internalInstruction, internalValue ) );
							break;
						}
					}
				}
				catch ( final Throwable e )
				{
					logger.warnUnknownException( "executeAdvancedInstruction", e );
				}
			}
		}
	}

	@Override
	public void setCompletedConfigListener( final @Nullable CompletedConfigListener completedConfigListener )
	{
		synchronized ( lock )
		{
			logger.infoDiagnostic( "Host called API: Set Config Completed Handler" );

			// The listener is queued even when it is null; nothing here checks it.
			queue( JobConfigNotifyCompleted.build( completedConfigListener ) );
		}
	}
}
