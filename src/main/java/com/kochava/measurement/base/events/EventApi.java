/*
 * Declares the chained contract for building and sending an event. Every setter and merge method
 * returns EventApi so calls can be chained, getData and getEventName read the result, and send
 * dispatches it. Event implements it by writing each setter's value under a fixed key. In Event, a
 * null or rejected argument is ignored rather than thrown.
 */
package com.kochava.measurement.base.events;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public interface EventApi
{
	/**
	 * In Event the object is rebuilt from the current state on each call. It always holds
	 * event_name, and holds event_data and receipt only when they have content.
	 */
	@NonNull
	@SuppressWarnings("unused")
	JSONObject getData();

	/**
	 * Event's factories fall back to "" rather than null.
	 */
	@SuppressWarnings("unused")
	String getEventName();

	@NonNull
	EventApi setAction( @Nullable String action );

	@NonNull
	EventApi setAdCampaignId( @Nullable String adCampaignId );

	@NonNull
	EventApi setAdCampaignName( @Nullable String adCampaignName );

	@NonNull
	EventApi setAdDeviceType( @Nullable String adDeviceType );

	@NonNull
	EventApi setAdGroupId( @Nullable String adGroupId );

	@NonNull
	EventApi setAdGroupName( @Nullable String adGroupName );

	@NonNull
	EventApi setAdMediationName( @Nullable String adMediationName );

	@NonNull
	EventApi setAdNetworkName( @Nullable String adNetworkName );

	@NonNull
	EventApi setAdPlacement( @Nullable String adPlacement );

	@NonNull
	EventApi setAdSize( @Nullable String adSize );

	@NonNull
	EventApi setAdType( @Nullable String adType );

	/**
	 * Boolean setters such as this store a JSON boolean under their fixed key.
	 */
	@NonNull
	EventApi setBackground( boolean background );

	@NonNull
	EventApi setCheckoutAsGuest( @Nullable String checkoutAsGuest );

	@NonNull
	EventApi setCompleted( boolean completed );

	@NonNull
	EventApi setContentId( @Nullable String contentId );

	@NonNull
	EventApi setContentType( @Nullable String contentType );

	@NonNull
	EventApi setCurrency( @Nullable String currency );

	/**
	 * The generic custom setters take any key. The named setters are shortcuts that each call one
	 * of them with a fixed key.
	 */
	@NonNull
	EventApi setCustomBoolValue( @Nullable String name, boolean value );

	/**
	 * Event stores the date as ISO 8601 text.
	 */
	@NonNull
	EventApi setCustomDateValue( @Nullable String name, @Nullable Date value );

	@NonNull
	EventApi setCustomNumberValue( @Nullable String name, double value );

	@NonNull
	EventApi setCustomStringValue( @Nullable String name, @Nullable String value );

	@NonNull
	EventApi setCustomUriValue( @Nullable String name, @Nullable Uri value );

	/**
	 * Shares its key with setDateNative, so the later of the two calls wins.
	 */
	@NonNull
	EventApi setDate( @Nullable String date );

	@NonNull
	EventApi setDateNative( @Nullable Date date );

	@NonNull
	@SuppressWarnings("unused")
	EventApi setDescription( @Nullable String description );

	@NonNull
	@SuppressWarnings("unused")
	EventApi setDestination( @Nullable String destination );

	/**
	 * Numeric setters store a double under their fixed key.
	 */
	@NonNull
	EventApi setDuration( double duration );

	@NonNull
	EventApi setEndDate( @Nullable String endDate );

	@NonNull
	@SuppressWarnings("unused")
	EventApi setEndDateNative( @Nullable Date endDate );

	/**
	 * Text that parses as a JSON object is merged in as custom keys; any other text is kept as a
	 * raw string.
	 */
	@NonNull
	EventApi setEventDataString( @Nullable String eventDataString );

	/**
	 * Event needs both arguments; if either is rejected, the call changes nothing.
	 */
	@NonNull
	EventApi setGooglePlayReceipt( @Nullable String receiptJson, @Nullable String receiptSignature );

	@NonNull
	EventApi setItemAddedFrom( @Nullable String itemAddedFrom );

	@NonNull
	@SuppressWarnings("unused")
	EventApi setLevel( @Nullable String level );

	@NonNull
	EventApi setMaxRatingValue( double maxRatingValue );

	@NonNull
	EventApi setName( @Nullable String name );

	@NonNull
	EventApi setOrderId( @Nullable String orderId );

	@NonNull
	EventApi setOrigin( @Nullable String origin );

	@NonNull
	EventApi setPrice( double price );

	@NonNull
	EventApi setQuantity( double quantity );

	@NonNull
	EventApi setRatingValue( double ratingValue );

	@NonNull
	EventApi setReceiptId( @Nullable String receiptId );

	@NonNull
	EventApi setReferralFrom( @Nullable String referralFrom );

	@NonNull
	EventApi setRegistrationMethod( @Nullable String registrationMethod );

	@NonNull
	EventApi setResults( @Nullable String results );

	@NonNull
	EventApi setScore( @Nullable String score );

	@NonNull
	EventApi setSearchTerm( @Nullable String searchTerm );

	@NonNull
	@SuppressWarnings("unused")
	EventApi setSource( @Nullable String source );

	@NonNull
	EventApi setSpatialX( double spatialX );

	@NonNull
	EventApi setSpatialY( double spatialY );

	@NonNull
	EventApi setSpatialZ( double spatialZ );

	@NonNull
	EventApi setStartDate( @Nullable String startDate );

	@NonNull
	@SuppressWarnings("unused")
	EventApi setStartDateNative( @Nullable Date startDate );

	@NonNull
	EventApi setSuccess( @Nullable String success );

	@NonNull
	@SuppressWarnings("unused")
	EventApi setUri( @Nullable String uri );

	@NonNull
	@SuppressWarnings("unused")
	EventApi setUriNative( @Nullable Uri uri );

	@NonNull
	EventApi setUserId( @Nullable String userId );

	@NonNull
	EventApi setUserName( @Nullable String userName );

	@NonNull
	EventApi setValidated( @Nullable String validated );

	/**
	 * @param customDictionary A JSONObject containing custom key-value pairs
	 */
	@NonNull
	EventApi mergeCustomDictionary( @Nullable JSONObject customDictionary );

	/**
	 * @param customDictionary A Map containing custom key-value pairs
	 */
	@NonNull
	@SuppressWarnings("unused")
	EventApi mergeCustomDictionary( @Nullable Map<String, Object> customDictionary );

	/**
	 * @param customBundle A Bundle containing custom key-value pairs
	 */
	@NonNull
	@SuppressWarnings("unused")
	EventApi mergeCustomDictionary( @Nullable Bundle customBundle );

	/**
	 * Returns void, so it ends a chain of setter calls.
	 */
	void send();

	/**
	 * @param payload A JSONObject representing the payload
	 */
	@NonNull
	EventApi setPayload( @Nullable JSONObject payload );

	/**
	 * @param payload A Map representing the payload
	 */
	@NonNull
	@SuppressWarnings("unused")
	EventApi setPayload( @Nullable Map<String, Object> payload );

	/**
	 * @param payload A Bundle representing the payload
	 */
	@NonNull
	@SuppressWarnings("unused")
	EventApi setPayload( @Nullable Bundle payload );
}
