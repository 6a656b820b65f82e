package com.kochava.measurement.base.privacy.profile.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.ObjectUtil;
import com.kochava.measurement.base.payload.internal.PayloadType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Wraps deny lists for a Privacy Profile.
 */
public final class PrivacyProfile
	implements PrivacyProfileApi
{
	/**
	 * The name of the profile.
	 */
	@NonNull
	private final String name;

	/**
	 * A flag indicating the profile has sleep enabled.
	 */
	private final boolean sleep;

	/**
	 * The deny list of {@link PayloadType} keys to match against payload types.
	 */
	@NonNull
	private final String[] payloadDenyList;

	/**
	 * The deny list of datapoint keys to match against datapoint keys.
	 */
	@NonNull
	private final String[] datapointDenyList;

	/**
	 * Constructor.
	 */
	private PrivacyProfile()
	{
		// With an empty name this instance always fails isValid.
		name = "";
		payloadDenyList = new String[0];
		datapointDenyList = new String[0];
		sleep = false;
	}

	/**
	 * Builds a new instance.
	 *
	 * @param name              The name of the profile.
	 * @param sleep             A flag indicating the profile has sleep enabled.
	 * @param payloadDenyList   The deny list of {@link PayloadType} keys to match against payload
	 *                          types.
	 * @param datapointDenyList The deny list of datapoint keys to match against datapoint keys.
	 */
	@NonNull
	public static PrivacyProfileApi build(@NonNull final String name,
										  final boolean sleep,
										  @NonNull final String[] payloadDenyList,
										  @NonNull final String[] datapointDenyList)
	{
		return new PrivacyProfile(name, sleep, payloadDenyList, datapointDenyList);
	}

	/**
	 * Generates an empty object instance.
	 *
	 * @return This object.
	 */
	@NonNull
	public static PrivacyProfileApi build()
	{
		return new PrivacyProfile();
	}

	/**
	 * Generates an object instance from a {@link JsonObjectApi}.
	 *
	 * @param json The json to marshal data from.
	 * @return This object.
	 */
	@NonNull
	public static PrivacyProfileApi buildWithJson(@NonNull final JsonObjectApi json)
	{
		// A missing name or sleep value falls back to an empty string and false.
		final String name = json.getString("name", "");
		final boolean sleep = json.getBoolean("sleep", false);
		final String[] payloads = ObjectUtil.jsonArrayToStringArray(json.getJsonArray("payloads", true));
		final String[] keys = ObjectUtil.jsonArrayToStringArray(json.getJsonArray("keys", true));

		// The arrays are stored as returned, with no copy.
		return new PrivacyProfile(name, sleep, payloads, keys);
	}

	@Override
	public boolean equals(@Nullable final Object o)
	{
		if (this == o) {return true;}
		if (o == null || getClass() != o.getClass()) {return false;}
		final PrivacyProfile that = (PrivacyProfile) o;
		return sleep == that.sleep &&
			   name.equals(that.name) &&
			   Arrays.equals(payloadDenyList, that.payloadDenyList) &&
			   Arrays.equals(datapointDenyList, that.datapointDenyList);
	}

	@Override
	@NonNull
	public List<String> getDatapointDenyList()
	{
		// A new mutable list is returned on each call, so callers can edit it without touching the
		// stored array.
		return new ArrayList<>(Arrays.asList(datapointDenyList));
	}

	@Override
	@NonNull
	public String getName() {return name;}

	@Override
	@NonNull
	public List<PayloadType> getPayloadDenyList()
	{
		final List<PayloadType> payloadDenyListCopy = new ArrayList<>();

		for (final String payloadDenyItem : payloadDenyList) {
			// Keys with no matching PayloadType are dropped here, so the result can be shorter
			// than the stored list, while toJson and equals still include them.
			final PayloadType payloadType = PayloadType.fromKeyNullable(payloadDenyItem);
			if (payloadType != null) { payloadDenyListCopy.add(payloadType); }
		}

		return payloadDenyListCopy;
	}

	@Override
	public int hashCode()
	{
		// The hash comes from the same fields that equals compares, including array order, so
		// equal profiles hash alike; the JSON is rebuilt on every call.
		return toJson().toString().hashCode();
	}

	@Override
	public boolean isSleep() {return sleep;}

	@Override
	public boolean isValid()
	{
		// A valid profile needs a name plus at least one effect: a name with empty lists and sleep
		// false is invalid.
		return !name.isEmpty() && (payloadDenyList.length > 0 || datapointDenyList.length > 0 || sleep);

	}

	@Override
	@NonNull
	public JsonObjectApi toJson()
	{
		final JsonObjectApi profile = JsonObject.build();
		profile.setString("name", name);
		profile.setBoolean("sleep", sleep);
		profile.setJsonArray("payloads", ObjectUtil.stringArrayToJsonArray(payloadDenyList));
		profile.setJsonArray("keys", ObjectUtil.stringArrayToJsonArray(datapointDenyList));

		return profile;
	}

	/**
	 * Constructor.
	 *
	 * @param name The name of the profile.
	 * @param sleep A flag indicating the profile has sleep enabled.
	 * @param payloadDenyList The deny list of {@link PayloadType} keys to match against payload types.
	 * @param datapointDenyList The deny list of datapoint keys to match against datapoint keys.
	 */
	private PrivacyProfile(@NonNull final String name,
						   final boolean sleep,
						   @NonNull final String[] payloadDenyList,
						   @NonNull final String[] datapointDenyList)
	{
		this.name = name;
		this.sleep = sleep;
		// The arrays are kept by reference, so later changes to the caller's arrays show through
		// here.
		this.payloadDenyList = payloadDenyList;
		this.datapointDenyList = datapointDenyList;
	}
}
