/*
 * Declares what a device's mobile services give the library: a check that the services are
 * present, their billing, location and scan parts, error dialogs, pending intents and texts for an
 * error code, handling of an error-resolution result, and registering or unregistering the device
 * token. Every member is abstract, so behaviour comes from the implementation.
 */
package re.notifica.service;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import re.notifica.billing.BillingManager;
import re.notifica.location.LocationManager;
import re.notifica.scannable.ScanManager;

/**
 * What the mobile services of the device (Play services) give the library.
 */
public interface ServiceManager {
    Boolean checkMobileServices();

    BillingManager getBillingManager();

    Dialog getErrorDialog(int errorCode, Activity activity, int requestCode);

    PendingIntent getErrorPendingIntent(int errorCode, Context context, int requestCode);

    String getErrorString(int errorCode);

    LocationManager getLocationManager();

    String getNotificationHandlerClassName(String className);

    ScanManager getScanManager();

    int getServiceType();

    String getTransport();

    Boolean handleServiceErrorResolution(int requestCode, int resultCode, Intent data);

    Boolean isUserRecoverableError(int errorCode);

    void registerDeviceToken();

    void unregisterDeviceToken();
}
