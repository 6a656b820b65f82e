/*
 * Forwards a named event and its data through the React context's sendEvent extension.
 */
package events

import com.facebook.react.bridge.ReactContext
import nl.taltenor.camperplaats.react.sendEvent

object EventEmitter {
  fun sendEvent(context: ReactContext, eventName: String, data: Any?) = context.sendEvent(eventName, data)
}
