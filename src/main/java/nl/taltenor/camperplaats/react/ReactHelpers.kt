package nl.taltenor.camperplaats.react

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

fun List<WritableMap>.asWritableArray(): WritableArray =
    Arguments.createArray().run {
        // Maps are pushed in list order, and an empty list yields an empty array.
        this@asWritableArray.forEach(this::pushMap)
        this
    }

/**
 * Send an event to the JavaScript side through the device event emitter.
 * @param eventName The name of the event to send.
 * @param data The data to send with the event.
 */
fun ReactContext.sendEvent(eventName: String, data: Any?) {
    try {
        // If the emitter module is null, the event is dropped without any log.
        this.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit(eventName, data)
    } catch (e: IllegalStateException) {
        Log.e("Illegal-access", e.message.toString())
    }
}
