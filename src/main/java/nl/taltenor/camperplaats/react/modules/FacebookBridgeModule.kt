/*
 * Exposes Facebook app-event logging to JavaScript: each @ReactMethod forwards values from the
 * React side to FacebookSdk or AppEventsLogger. The nullable context is checked first, so without
 * it logPurchase and logEvent do nothing, while getAnonymousID rejects its promise. logPurchase
 * and logEvent catch failures and log them instead of throwing back to JavaScript. logEvent turns
 * its parameter map into a Bundle through convertToBundle before sending.
 */
package nl.taltenor.camperplaats.react.modules

import android.os.Bundle
import android.util.Log
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import java.math.BigDecimal
import java.util.Currency

class FacebookBridgeModule(val context: ReactApplicationContext?) :
    ReactContextBaseJavaModule(context) {
    override fun getName() = "FacebookBridgeModule"


    @ReactMethod
    fun setAutoLogAppEventsEnabled(enabled: Boolean?) {
        // A null from JavaScript is treated as false, so automatic logging is turned off.
        FacebookSdk.setAutoLogAppEventsEnabled(enabled ?: false)
    }

    @ReactMethod
    fun logPurchase(amount: Double, currency: String) {
        context?.let { ctx ->
            val logger = AppEventsLogger.newLogger(ctx)
            try {
                // Uppercasing lets a code like "eur" resolve to EUR; an unknown code throws
                // IllegalArgumentException, caught below, so no purchase is logged.
                val parsedCurrency = Currency.getInstance(currency.uppercase())
                logger.logPurchase(BigDecimal.valueOf(amount), parsedCurrency)
            } catch (e: IllegalArgumentException) {
                android.util.Log.w("FacebookBridge", "Invalid currency code: $currency", e)
            } catch (e: Exception) {
                android.util.Log.e("FacebookBridge", "Error logging purchase", e)
            }
        }
    }

    @ReactMethod
    fun logEvent(eventName: String, parameters: ReadableMap?) {
        val ctx = context ?: return
        val logger = AppEventsLogger.newLogger(ctx)
        try {
            // Only a null map takes the parameterless call; an empty map still yields an empty
            // Bundle and goes through the two-argument form.
            val bundle = parameters?.let { convertToBundle(it) }
            if (bundle != null) {
                logger.logEvent(eventName, bundle)
            } else {
                logger.logEvent(eventName)
            }
        } catch (e: Exception) {
            android.util.Log.e("FacebookBridge", "Error logging event: $eventName", e)
        }
    }

    @ReactMethod
    fun getAnonymousID(promise: Promise) {
        val ctx = context
        if (ctx == null) {
            promise.reject("fb_get_anonymous_id_failed", "React context is null")
            return
        }

        try {
            val anonymousId = AppEventsLogger.getAnonymousAppDeviceGUID(ctx)
            promise.resolve(anonymousId)
        } catch (error: Exception) {
            promise.reject("fb_get_anonymous_id_failed", error)
        }
    }

    private fun convertToBundle(readableMap: ReadableMap): Bundle {
        val bundle = Bundle()
        val iterator = readableMap.keySetIterator()

        while (iterator.hasNextKey()) {
            val key = iterator.nextKey()
            when (readableMap.getType(key)) {
                // The SDK takes only strings and numbers: a null is left out, a boolean is sent as text.
                ReadableType.Null -> Unit
                ReadableType.Boolean -> bundle.putString(key, readableMap.getBoolean(key).toString())
                // Every number is stored as a double, so an integer 3 arrives as 3.0.
                ReadableType.Number -> bundle.putDouble(key, readableMap.getDouble(key))
                ReadableType.String -> bundle.putString(key, readableMap.getString(key))
                else -> {
                    // Maps and arrays end up here and are dropped from the bundle, while the
                    // remaining keys are still sent.
                    android.util.Log.w("FacebookBridge", "Unsupported type for key: $key")
                }
            }
        }

        return bundle
    }
}
