package nl.taltenor.camperplaats.react

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import nl.taltenor.camperplaats.react.modules.FacebookBridgeModule

/** The app's own native modules. */
class AppPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
      listOf(FacebookBridgeModule(reactContext))
}
