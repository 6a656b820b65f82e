/*
 * Runs an advanced instruction through the Measurement SDK for a JavaScript caller and picks how
 * the result returns based on callbackId. With no id the promise resolves with an empty string.
 * With "standard" the promise carries the result. With any other id the promise resolves with an
 * empty string and the result arrives later as an event.
 */
package com.belvarix

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule
import com.kochava.measurement.base.Measurement

@ReactModule(name = BelvaRixModule.NAME)
class BelvaRixModule(private val reactContext: ReactApplicationContext) :
    NativeBelvaRixSpec(reactContext) {
    companion object {
        const val NAME = "BelvaRix"
    }

    override fun getName(): String {
        return NAME
    }

    override fun executeAdvancedInstruction(
        name: String,
        value: String,
        callbackId: String?,
        promise: Promise
    ) {
        if (callbackId.isNullOrEmpty()) {
            // Passing a null callback means no result is ever delivered back to JavaScript.
            Measurement.getInstance().executeAdvancedInstruction(
                reactContext.applicationContext, name, value, null
            )
            promise.resolve("")
        } else if (callbackId == "standard") {
            // The promise stays pending until this callback runs, then resolves with the data
            // string it receives.
            Measurement.getInstance().executeAdvancedInstruction(
                reactContext.applicationContext, name, value
            ) { data ->
                promise.resolve(
                    data
                )
            }
        } else {
            Measurement.getInstance().executeAdvancedInstruction(
                reactContext.applicationContext, name, value
            ) { data ->
                val response = Arguments.createMap()
                // The caller's id is echoed back so the JavaScript side can match this event to
                // the call that started it.
                response.putString("id", callbackId)
                response.putString("data", data)
                emitOnExecuteAdvancedInstruction(response)
            }
            // This resolves without waiting for the callback, so the promise only confirms that
            // the call was issued.
            promise.resolve("")
        }
    }
}
