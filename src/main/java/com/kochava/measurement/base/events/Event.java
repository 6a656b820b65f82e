/*
 * Builds one measurement event through chained setters, keeps it under the instance lock, and
 * renders it as JSON for sending. Each named setter fixes a key and passes its value to one of the
 * setCustom*Value methods. Those methods sanitize the key and value, then write into the shared
 * customData object. Dictionaries are either nested under one key or joined into that object. A
 * raw event-data string is kept apart, and a store receipt goes into its own object. getData reads
 * these three stores under the same lock to assemble the outgoing JSON, and send hands the event
 * to the Measurement singleton.
 */
package com.kochava.measurement.base.events;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.util.internal.ObjectUtil;
import com.kochava.core.util.internal.SanitizeUtil;
import com.kochava.core.util.internal.TextUtil;
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.measurement.base.Measurement;
import com.kochava.measurement.base.log.internal.Logger;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every mutating method and getData is synchronized on the instance, so calls from different
 * threads do not interleave. Nested calls, such as setAction into setCustomStringValue, re-enter
 * the same monitor, which Java allows.
 */
public final class Event
		implements EventApi
{
	/**
	 * Shared by all instances. Each sanitize call receives it along with the method and parameter
	 * names, so a rejected input is reported against the call that supplied it.
	 */
	private static final ClassLoggerApi logger = Logger.getInstance().buildClassLogger( "Base", "Event" );

	private final String eventName;
	/**
	 * Receives every custom key written by the setters and merges. It is final and created empty,
	 * so it is only mutated and never replaced.
	 */
	private final JsonObjectApi customData = JsonObject.build();
	/**
	 * Receives the purchaseData and dataSignature pair; getData emits it only when it holds at
	 * least one key.
	 */
	private final JsonObjectApi receipt = JsonObject.build();
	/**
	 * Non-JSON text from setEventDataString. It stays null until such text arrives, and a later
	 * call replaces it.
	 */
	private String eventData = null;

	/**
	 * Private, so instances come only from the two factories, each of which passes a non-null
	 * name.
	 */
	private Event( @NonNull final String eventName )
	{
		this.eventName = eventName;
	}

	@NonNull
	public static EventApi buildWithEventName( @Nullable final String eventName )
	{
		// A null result from sanitizing and a blank string both become the empty name "" rather
		// than null, so events built here never carry a null name.
		final String safeEventName = SanitizeUtil.sanitizeStringParameter( eventName, 256, false, logger, "buildWithEventName", "eventName" );

		return new Event( TextUtil.isNullOrBlank( safeEventName ) ? "" : safeEventName );
	}

	@NonNull
	public static EventApi buildWithEventType( @Nullable final EventTypeApi eventType )
	{
		if ( eventType == null )
		{
			// Logs the rejected parameter, then still returns a usable event with an empty name
			// instead of throwing.
			logger.warnInvalidParameter( "buildWithEventType", "eventType", null );
			return new Event( "" );
		}

		// The name is taken from the type as is, with no sanitizing here.
		return new Event( eventType.getEventName() );
	}

	@Override
	public String getEventName()
	{
		return eventName;
	}

	@NonNull
	@Override
	public synchronized JSONObject getData()
	{
		// Built anew on every call, so repeated calls do not pile keys onto earlier results.
		final JsonObjectApi eventJson = JsonObject.build();
		eventJson.setString( "event_name", eventName );
		// event_data takes one of two shapes. If custom keys exist, it is an object and any raw
		// string rides inside it under "Data"; if none exist, the raw string alone becomes
		// event_data. Example: customData {price:9.99} with eventData "x" gives event_data
		// {price:9.99, Data:"x"}. Empty customData with eventData "x" gives event_data "x". With
		// both empty, event_data is left out.
		if ( customData.length() > 0 )
		{
			// The "Data" key goes on the object returned by copy(), not on customData directly.
			final JsonObjectApi copy = customData.copy();

			if ( !TextUtil.isNullOrBlank( eventData ) )
			{
				copy.setString( "Data", eventData );
			}

			eventJson.setJsonObject( "event_data", copy );
		}
		else if ( !TextUtil.isNullOrBlank( eventData ) )
		{
			// Reached only when customData has no keys.
			eventJson.setString( "event_data", eventData );
		}

		// An empty receipt is left out, so events without one carry no receipt key.
		if ( receipt.length() > 0 )
		{
			eventJson.setJsonObject( "receipt", receipt.copy() );
		}

		return eventJson.toJSONObject();
	}

	@NonNull
	@Override
	public synchronized EventApi setAction( @Nullable final String action )
	{
		// Named setters like this one only fix the key and delegate; they add no checks of their
		// own.
		return setCustomStringValue( "action", action );
	}

	@NonNull
	@Override
	public synchronized EventApi setAdCampaignId( @Nullable final String adCampaignId )
	{
		return setCustomStringValue( "ad_campaign_id", adCampaignId );
	}

	@NonNull
	@Override
	public synchronized EventApi setAdCampaignName( @Nullable final String adCampaignName )
	{
		return setCustomStringValue( "ad_campaign_name", adCampaignName );
	}

	@NonNull
	@Override
	public synchronized EventApi setAdDeviceType( @Nullable final String adDeviceType )
	{
		// The key written is "device_type", not an "ad_" form like most ad setters.
		return setCustomStringValue( "device_type", adDeviceType );
	}

	@NonNull
	@Override
	public synchronized EventApi setAdGroupId( @Nullable final String adGroupId )
	{
		return setCustomStringValue( "ad_group_id", adGroupId );
	}

	@NonNull
	@Override
	public synchronized EventApi setAdGroupName( @Nullable final String adGroupName )
	{
		return setCustomStringValue( "ad_group_name", adGroupName );
	}

	@NonNull
	@Override
	public synchronized EventApi setAdMediationName( @Nullable final String adMediationName )
	{
		return setCustomStringValue( "ad_mediation_name", adMediationName );
	}

	@NonNull
	@Override
	public synchronized EventApi setAdNetworkName( @Nullable final String adNetworkName )
	{
		return setCustomStringValue( "ad_network_name", adNetworkName );
	}

	@NonNull
	@Override
	public synchronized EventApi setAdPlacement( @Nullable final String adPlacement )
	{
		// The key written is "placement" rather than an "ad_" form.
		return setCustomStringValue( "placement", adPlacement );
	}

	@NonNull
	@Override
	public synchronized EventApi setAdSize( @Nullable final String adSize )
	{
		return setCustomStringValue( "ad_size", adSize );
	}

	@NonNull
	@Override
	public synchronized EventApi setAdType( @Nullable final String adType )
	{
		return setCustomStringValue( "ad_type", adType );
	}

	@NonNull
	@Override
	public synchronized EventApi setBackground( final boolean background )
	{
		return setCustomBoolValue( "background", background );
	}

	@NonNull
	@Override
	public synchronized EventApi setCheckoutAsGuest( @Nullable final String checkoutAsGuest )
	{
		return setCustomStringValue( "checkout_as_guest", checkoutAsGuest );
	}

	@NonNull
	@Override
	public synchronized EventApi setCompleted( final boolean completed )
	{
		return setCustomBoolValue( "completed", completed );
	}

	@NonNull
	@Override
	public synchronized EventApi setContentId( @Nullable final String contentId )
	{
		return setCustomStringValue( "content_id", contentId );
	}

	@NonNull
	@Override
	public synchronized EventApi setContentType( @Nullable final String contentType )
	{
		return setCustomStringValue( "content_type", contentType );
	}

	@NonNull
	@Override
	public synchronized EventApi setCurrency( @Nullable final String currency )
	{
		return setCustomStringValue( "currency", currency );
	}

	@NonNull
	@Override
	public synchronized EventApi setCustomBoolValue( @Nullable final String name, final boolean value )
	{
		// Every custom setter sanitizes its key with the argument 256. If either the name or the
		// value comes back null, the call does nothing and keeps any earlier value for that key.
		final String safeName = SanitizeUtil.sanitizeStringParameter( name, 256, false, logger, "setCustomBoolValue", "name" );
		// The sanitizer receives a primitive, so the null check below matters only if
		// sanitizeBoolParameter itself returns null.
		final Boolean safeValue = SanitizeUtil.sanitizeBoolParameter( value, false, logger, "setCustomBoolValue", "value" );

		if ( safeName == null || safeValue == null )
		{
			return this;
		}

		customData.setBoolean( safeName, safeValue );
		return this;
	}

	@NonNull
	@Override
	public synchronized EventApi setCustomDateValue( @Nullable final String name, @Nullable final Date value )
	{
		final String safeName = SanitizeUtil.sanitizeStringParameter( name, 256, false, logger, "setCustomDateValue", "name" );
		final Date safeValue = SanitizeUtil.sanitizeDateParameter( value, false, logger, "setCustomDateValue", "value" );

		if ( safeName == null || safeValue == null )
		{
			return this;
		}

		// Dates are stored as ISO 8601 text from TimeUtil, so getData shows them as strings.
		customData.setString( safeName, TimeUtil.formatDateIso8601( safeValue ) );
		return this;
	}

	@NonNull
	@Override
	public synchronized EventApi setCustomNumberValue( @Nullable final String name, final double value )
	{
		final String safeName = SanitizeUtil.sanitizeStringParameter( name, 256, false, logger, "setCustomNumberValue", "name" );
		final Double safeValue = SanitizeUtil.sanitizeDoubleParameter( value, false, logger, "setCustomNumberValue", "value" );

		if ( safeName == null || safeValue == null )
		{
			return this;
		}

		customData.setDouble( safeName, safeValue );
		return this;
	}

	@NonNull
	@Override
	public synchronized EventApi setCustomStringValue( @Nullable final String name, @Nullable final String value )
	{
		final String safeName = SanitizeUtil.sanitizeStringParameter( name, 256, false, logger, "setCustomStringValue", "name" );
		// Values pass -1 where names pass 256; a null result is handled the same way.
		final String safeValue = SanitizeUtil.sanitizeStringParameter( value, -1, false, logger, "setCustomStringValue", "value" );

		if ( safeName == null || safeValue == null )
		{
			return this;
		}

		customData.setString( safeName, safeValue );
		return this;
	}

	@NonNull
	@Override
	public synchronized EventApi setCustomUriValue( @Nullable final String name, @Nullable final Uri value )
	{
		final String safeName = SanitizeUtil.sanitizeStringParameter( name, 256, false, logger, "setCustomUriValue", "name" );
		final Uri safeValue = SanitizeUtil.sanitizeUriParameter( value, false, logger, "setCustomUriValue", "value" );

		if ( safeName == null || safeValue == null )
		{
			return this;
		}

		// The Uri is flattened with toString, so setUri and setUriNative both leave a string under
		// "uri".
		customData.setString( safeName, safeValue.toString() );
		return this;
	}

	@NonNull
	@Override
	public synchronized EventApi setDate( @Nullable final String date )
	{
		// setDate and setDateNative both write "date", so whichever runs last decides the value.
		// The start_date, end_date and uri pairs behave the same way.
		return setCustomStringValue( "date", date );
	}

	@NonNull
	@Override
	public synchronized EventApi setDateNative( @Nullable final Date date )
	{
		return setCustomDateValue( "date", date );
	}

	@NonNull
	@Override
	public synchronized EventApi setDescription( @Nullable final String description )
	{
		return setCustomStringValue( "description", description );
	}

	@NonNull
	@Override
	public synchronized EventApi setDestination( @Nullable final String destination )
	{
		return setCustomStringValue( "destination", destination );
	}

	@NonNull
	@Override
	public synchronized EventApi setDuration( final double duration )
	{
		return setCustomNumberValue( "duration", duration );
	}

	@NonNull
	@Override
	public synchronized EventApi setEndDate( @Nullable final String endDate )
	{
		return setCustomStringValue( "end_date", endDate );
	}

	@NonNull
	@Override
	public synchronized EventApi setEndDateNative( @Nullable final Date endDate )
	{
		return setCustomDateValue( "end_date", endDate );
	}

	@NonNull
	@Override
	public synchronized EventApi setEventDataString( @Nullable final String eventDataString )
	{
		final String safeEventDataString = SanitizeUtil.sanitizeStringParameter( eventDataString, -1, false, logger, "setEventDataString", "eventDataString" );

		if ( safeEventDataString == null )
		{
			return this;
		}

		// A string that parses as a JSON object is treated as key-value pairs, not text. Example:
		// "{\"level\":\"3\"}" joins level into customData and leaves eventData untouched. By
		// contrast, "boss fight" is stored as eventData and shows up in getData as event_data or
		// under its "Data" key.
		final JsonObjectApi newData = ObjectUtil.optJsonObject( safeEventDataString );
		if ( newData != null )
		{
			// If it is a JSON string, move it to custom data and merge.
			return mergeCustomData( newData );
		}
		else
		{
			// Replaces any string stored by an earlier call.
			eventData = safeEventDataString;
		}

		return this;
	}

	@NonNull
	@Override
	public synchronized EventApi setGooglePlayReceipt( @Nullable final String receiptJson, @Nullable final String receiptSignature )
	{
		final String safeReceiptJson = SanitizeUtil.sanitizeStringParameter( receiptJson, -1, false, logger, "setGooglePlayReceipt", "receiptJson" );
		final String safeReceiptSignature = SanitizeUtil.sanitizeStringParameter( receiptSignature, -1, false, logger, "setGooglePlayReceipt", "receiptSignature" );

		// The receipt is written only when both parts survive sanitizing. If either is rejected, a
		// receipt from an earlier call stays as it was.
		if ( safeReceiptJson == null || safeReceiptSignature == null )
		{
			return this;
		}

		// A second valid call overwrites both keys.
		receipt.setString( "purchaseData", safeReceiptJson );
		receipt.setString( "dataSignature", safeReceiptSignature );

		return this;
	}

	@NonNull
	@Override
	public synchronized EventApi setItemAddedFrom( @Nullable final String itemAddedFrom )
	{
		return setCustomStringValue( "item_added_from", itemAddedFrom );
	}

	@NonNull
	@Override
	public synchronized EventApi setLevel( @Nullable final String level )
	{
		return setCustomStringValue( "level", level );
	}

	@NonNull
	@Override
	public synchronized EventApi setMaxRatingValue( final double maxRatingValue )
	{
		return setCustomNumberValue( "max_rating_value", maxRatingValue );
	}

	@NonNull
	@Override
	public synchronized EventApi setName( @Nullable final String name )
	{
		return setCustomStringValue( "name", name );
	}

	@NonNull
	@Override
	public synchronized EventApi setOrderId( @Nullable final String orderId )
	{
		return setCustomStringValue( "order_id", orderId );
	}

	@NonNull
	@Override
	public synchronized EventApi setOrigin( @Nullable final String origin )
	{
		return setCustomStringValue( "origin", origin );
	}

	@NonNull
	@Override
	public synchronized EventApi setPayload( @Nullable final JSONObject payload )
	{
		// Unlike mergeCustomDictionary, the payload is nested as one object under "payload" rather
		// than spread across top-level keys.
		return setCustomDictionary( "payload", ObjectUtil.optJsonObject( payload, true ) );
	}

	@NonNull
	@Override
	public synchronized EventApi setPrice( final double price )
	{
		return setCustomNumberValue( "price", price );
	}

	@NonNull
	@Override
	public synchronized EventApi setQuantity( final double quantity )
	{
		return setCustomNumberValue( "quantity", quantity );
	}

	@NonNull
	@Override
	public synchronized EventApi setRatingValue( final double ratingValue )
	{
		return setCustomNumberValue( "rating_value", ratingValue );
	}

	@NonNull
	@Override
	public synchronized EventApi setReceiptId( @Nullable final String receiptId )
	{
		return setCustomStringValue( "receipt_id", receiptId );
	}

	@NonNull
	@Override
	public synchronized EventApi setReferralFrom( @Nullable final String referralFrom )
	{
		return setCustomStringValue( "referral_from", referralFrom );
	}

	@NonNull
	@Override
	public synchronized EventApi setRegistrationMethod( @Nullable final String registrationMethod )
	{
		return setCustomStringValue( "registration_method", registrationMethod );
	}

	@NonNull
	@Override
	public synchronized EventApi setResults( @Nullable final String results )
	{
		return setCustomStringValue( "results", results );
	}

	@NonNull
	@Override
	public synchronized EventApi setScore( @Nullable final String score )
	{
		return setCustomStringValue( "score", score );
	}

	@NonNull
	@Override
	public synchronized EventApi setSearchTerm( @Nullable final String searchTerm )
	{
		return setCustomStringValue( "search_term", searchTerm );
	}

	@NonNull
	@Override
	public synchronized EventApi setSource( @Nullable final String source )
	{
		return setCustomStringValue( "source", source );
	}

	@NonNull
	@Override
	public synchronized EventApi setSpatialX( final double spatialX )
	{
		return setCustomNumberValue( "spatial_x", spatialX );
	}

	@NonNull
	@Override
	public synchronized EventApi setSpatialY( final double spatialY )
	{
		return setCustomNumberValue( "spatial_y", spatialY );
	}

	@NonNull
	@Override
	public synchronized EventApi setSpatialZ( final double spatialZ )
	{
		return setCustomNumberValue( "spatial_z", spatialZ );
	}

	@NonNull
	@Override
	public synchronized EventApi setStartDate( @Nullable final String startDate )
	{
		return setCustomStringValue( "start_date", startDate );
	}

	@NonNull
	@Override
	public synchronized EventApi setStartDateNative( @Nullable final Date startDate )
	{
		return setCustomDateValue( "start_date", startDate );
	}

	@NonNull
	@Override
	public synchronized EventApi setSuccess( @Nullable final String success )
	{
		return setCustomStringValue( "success", success );
	}

	@NonNull
	@Override
	public synchronized EventApi setUri( @Nullable final String uri )
	{
		return setCustomStringValue( "uri", uri );
	}

	@NonNull
	@Override
	public synchronized EventApi setUriNative( @Nullable final Uri uri )
	{
		return setCustomUriValue( "uri", uri );
	}

	@NonNull
	@Override
	public synchronized EventApi setUserId( @Nullable final String userId )
	{
		return setCustomStringValue( "user_id", userId );
	}

	@NonNull
	@Override
	public synchronized EventApi setUserName( @Nullable final String userName )
	{
		return setCustomStringValue( "user_name", userName );
	}

	@NonNull
	@Override
	public synchronized EventApi setValidated( @Nullable final String validated )
	{
		return setCustomStringValue( "validated", validated );
	}

	@NonNull
	@Override
	public synchronized EventApi mergeCustomDictionary( @Nullable final JSONObject customDictionary )
	{
		// Each merge overload converts its input to JsonObjectApi and joins its keys into the top
		// level of customData. If sanitizing yields null, nothing changes.
		return mergeCustomData( ObjectUtil.optJsonObject( customDictionary, true ) );
	}

	@NonNull
	@Override
	public synchronized EventApi mergeCustomDictionary( @Nullable final Map<String, Object> customDictionary )
	{
		return mergeCustomData( ObjectUtil.optJsonObject( customDictionary, true ) );
	}

	@NonNull
	@Override
	public synchronized EventApi mergeCustomDictionary( @Nullable final Bundle customBundle )
	{
		return mergeCustomData( ObjectUtil.optJsonObject( customBundle, true ) );
	}

	@Override
	public void send()
	{
		// Not synchronized. It passes this instance itself, rather than the JSON from getData, to
		// the Measurement singleton.
		Measurement.getInstance().sendEventWithEvent( this );
	}

	@NonNull
	@Override
	public synchronized EventApi setPayload( @Nullable final Map<String, Object> payload )
	{
		return setCustomDictionary( "payload", ObjectUtil.optJsonObject( payload, true ) );
	}

	@NonNull
	@Override
	public synchronized EventApi setPayload( @Nullable final Bundle payload )
	{
		return setCustomDictionary( "payload", ObjectUtil.optJsonObject( payload, true ) );
	}

	@NonNull
	private EventApi setCustomDictionary( @Nullable final String name, @Nullable final JsonObjectApi customDictionary )
	{
		final String safeName = SanitizeUtil.sanitizeStringParameter( name, 256, false, logger, "setCustomDictionary", "name" );
		// The dictionary value is sanitized with -1 and 256. A null result for either the name or
		// the value leaves customData unchanged.
		final JsonObjectApi safeJsonValue = SanitizeUtil.sanitizeJsonObjectParameter( customDictionary, -1, false, 256, logger, "setCustomDictionary", "value" );

		if ( safeName != null && safeJsonValue != null )
		{
			customData.setJsonObject( safeName, safeJsonValue );
		}

		return this;
	}

	@NonNull
	private EventApi mergeCustomData( @Nullable final JsonObjectApi customData )
	{
		final JsonObjectApi safeCustomDictionary = SanitizeUtil.sanitizeJsonObjectParameter( customData, -1, false, 256, logger, "mergeCustomDictionary", "value" );
		if ( safeCustomDictionary == null ) { return this; }

		// The parameter shadows the field, so "this." is required here; without it the input would
		// be joined into itself.
		this.customData.join( safeCustomDictionary );
		return this;
	}
}
