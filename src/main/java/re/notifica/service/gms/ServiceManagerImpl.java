package re.notifica.service.gms;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.Constructor;

import re.notifica.Notificare;
import re.notifica.billing.BillingManager;
import re.notifica.location.LocationManager;
import re.notifica.scannable.ScanManager;
import re.notifica.service.ServiceManager;
import re.notifica.util.Log;

/**
 * Kept from code shrinking. Implements ServiceManager on Google Play services and Firebase
 * messaging.
 */
@Keep
public class ServiceManagerImpl implements ServiceManager {

	//region Private static properties
	private static final String BILLING_MANAGER = "re.notifica.billing.gms.BillingManagerImpl";
	/**
	 * These class names are resolved by reflection. If one is absent from the build, its getter
	 * returns null for the life of this instance.
	 */
	private static final String LOCATION_MANAGER = "re.notifica.location.gms.LocationManagerImpl";
	private static final String SCAN_MANAGER = "re.notifica.scannable.gms.ScanManagerImpl";
	//endregion

	private static final String TAG = ServiceManagerImpl.class.getSimpleName();
	/**
	 * isGooglePlayServicesAvailable returns this value when Play services are usable. Any other
	 * value is an error code.
	 */
	public static final int successCode = ConnectionResult.SUCCESS;

	//region Private properties
	/**
	 * A reference to the current application context.
	 */
	private Context mContext;

	/**
	 * Keep track of the billing manager instance.
	 */
	private BillingManager mBillingManager;

	/**
	 * Keep track of the location manager instance.
	 */
	private LocationManager mLocationManager;

	/**
	 * Keep track of the scan manager instance.
	 */
	private ScanManager mScanManager;

	/**
	 * Internal flag that tells us if the location manager is available.
	 */
	private boolean mLocationManagerAvailable = true;

	/**
	 * Internal flag that tells us if the scan manager is available.
	 */
	private boolean mScanManagerAvailable = true;

	/**
	 * Internal flag that tells us if the billing manager is available.
	 */
	private boolean mBillingManagerAvailable = true;
	//endregion

	//region Constructors
	public ServiceManagerImpl(Context context) {
		this.mContext = context;

		// Construction fails unless Play services are usable, so callers must catch
		// IllegalStateException to choose another service manager.
		if (checkMobileServices() == false) {
			throw new IllegalStateException("Google Play Services not available");
		}
	}
	//endregion

	//region Private methods
	/**
	 * Try to create an instance of the Google Play billing client.
	 *
	 * @return a reference to the billing manager instance.
	 */
	private BillingManager tryCreateBillingManager() {
		// Any Throwable marks billing unavailable for good: a missing class, a missing Context
		// constructor, or a failure inside the constructor. Later calls never retry.
		try {
			Class<?> clazz = Class.forName(BILLING_MANAGER);
			Constructor<?> constructor = clazz.getConstructor(Context.class);
			BillingManager billingManager = (BillingManager) constructor.newInstance(mContext);
			Log.d(TAG, String.format("Created %s", BILLING_MANAGER));
			return billingManager;

		} catch (Throwable e) {
			Log.d(TAG, "Unable to create Google Play Billing Manager", e);
			mBillingManagerAvailable = false;
			return null;
		}
	}

	/**
	 * Try to create an instance of the Google Play location client.
	 *
	 * @return a reference to the location manager instance.
	 */
	private LocationManager tryCreateLocationManager() {
		// Same rule as billing: any failure here disables location for this instance.
		try {
			Class<?> clazz = Class.forName(LOCATION_MANAGER);
			Constructor<?> constructor = clazz.getConstructor(Context.class);
			LocationManager locationManager = (LocationManager) constructor.newInstance(mContext);
			Log.d(TAG, String.format("Created %s", LOCATION_MANAGER));
			return locationManager;

		} catch (Throwable e) {
			Log.d(TAG, "Unable to create Google Play Location Manager", e);
			mLocationManagerAvailable = false;
			return null;
		}

	}

	/**
	 * Try to create an instance of the Google Play vision manager
	 */
	private ScanManager tryCreateScanManager() {
		// Same rule as billing: any failure here disables scanning for this instance.
		try {
			Class<?> clazz = Class.forName(SCAN_MANAGER);
			Constructor<?> constructor = clazz.getConstructor(Context.class);
			ScanManager scanManager = (ScanManager) constructor.newInstance(mContext);
			Log.d(TAG, String.format("Created %s", SCAN_MANAGER));
			return scanManager;
		} catch (Throwable e) {
			Log.d(TAG, "Unable to create Google Play Vision Scan Manager", e);
			mScanManagerAvailable = false;
			return null;
		}
	}
	//endregion

	//region Service manager implementation
	@Override
	public Boolean checkMobileServices() {
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext) == successCode;
	}

	/**
	 * Created lazily on first call and then reused. Null after any failed attempt.
	 */
	@Override
	public BillingManager getBillingManager() {
		// Check if the GMS Billing client was previously not available
		if (mBillingManagerAvailable == false) {
			return null;
		}

		// Check if a billing client instance exists already. This makes
		// sure we have only one instance linked to the application context.
		if (mBillingManager == null) {
			mBillingManager = tryCreateBillingManager();
		}

		return mBillingManager;
	}

	/**
	 * Argument order differs from GoogleApiAvailability, which takes the activity first.
	 */
	@Override
	public Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return GoogleApiAvailability.getInstance().getErrorDialog(activity, errorCode, requestCode);
	}

	@Override
	public PendingIntent getErrorPendingIntent(int errorCode, Context context, int requestCode) {
		return GoogleApiAvailability.getInstance().getErrorResolutionPendingIntent(context, errorCode, requestCode);
	}

	@Override
	public String getErrorString(int errorCode) {
		return GoogleApiAvailability.getInstance().getErrorString(errorCode);
	}

	@Override
	public LocationManager getLocationManager() {
		// Check if the GMS Location API client was previously not available
		if (mLocationManagerAvailable == false) {
			return null;
		}

		// Check if a location client instance exists already. This makes
		// sure we have only one instance linked to the application context.
		if (mLocationManager == null) {
			mLocationManager = tryCreateLocationManager();
		}

		return mLocationManager;
	}

	@Override
	public String getNotificationHandlerClassName(String className) {
		return className;
	}

	@Override
	public ScanManager getScanManager() {
		// Check if the GMS Vision API client was previously not available
		if (mScanManagerAvailable == false) {
			return null;
		}

		// Check if a scan manager instance exists already. This makes
		// sure we have only one instance linked to the application context.
		if (mScanManager == null) {
			mScanManager = tryCreateScanManager();
		}

		return mScanManager;
	}

	@Override
	public int getServiceType() {
		return 1;
	}

	@Override
	public String getTransport() {
		return "GCM";
	}

	/**
	 * Only request code 9000 belongs to this manager. ActionBarBaseActivity routes results with
	 * the same code here, so the two values must match.
	 */
	@Override
	public Boolean handleServiceErrorResolution(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "Received an error resolution " + resultCode + " for requestCode " + requestCode);

		// Check if the request was for us.
		if (requestCode == 9000) {
			// After a cancelled resolution, notifications and location updates that are already on
			// get their enable calls repeated. A successful result triggers nothing.
			if (resultCode == Activity.RESULT_CANCELED) {
				// Check if notifications are enabled.
				if (Notificare.shared().isNotificationsEnabled()) {
					Notificare.shared().enableNotifications();
				}

				// Check if location updates are enabled.
				if (Notificare.shared().isLocationUpdatesEnabled()) {
					Notificare.shared().enableLocationUpdates();
				}
			}

			// Every result for 9000 counts as handled, whatever the result code.
			return true;
		}

		return false;
	}

	@Override
	public Boolean isUserRecoverableError(int errorCode) {
		return GoogleApiAvailability.getInstance().isUserResolvableError(errorCode);
	}

	@Override
	public void registerDeviceToken() {
		// The token arrives asynchronously. The callback runs the Notificare device registration
		// whether or not a token was obtained.
		FirebaseMessaging.getInstance().getToken()
			.addOnCompleteListener(task -> {
				// A successful task with a null token is treated as a failure.
				if (task.isSuccessful() && task.getResult() != null) {
					Log.i(TAG, "Successfully retrieved FCM token");
					Notificare.shared().setDeviceId(task.getResult());
				} else {
					if (task.getException() != null) {
						Log.w(TAG, "Could not retrieve FCM token: " + task.getException().getMessage());
					} else {
						Log.w(TAG, "Could not retrieve FCM token");
					}
				}

				// Register the device with Notificare even if we don't have an FCM Token
				Notificare.shared().registerDeviceToken();
			});
	}
	
	@Override
	public void unregisterDeviceToken() {
		// The outcome is only logged. Nothing is reported to Notificare and failures are not
		// retried.
		FirebaseMessaging.getInstance().deleteToken()
			.addOnCompleteListener(task -> {
				if (task.isSuccessful()) {
					Log.w(TAG, "Successfully deleted FCM token");
				} else {
					if (task.getException() != null) {
						Log.w(TAG, "Could not unregister FCM token: " + task.getException().getMessage());
					} else {
						Log.w(TAG, "Could not unregister FCM token");
					}
				}
			});
	}
	//endregion
}
