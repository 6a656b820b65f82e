/*
 * Registers the app's own native modules with React Native: the Facebook bridge, and an offline
 * bridge module built by the injected factory so that it gets the dependencies the application
 * owns.
 */
package nl.taltenor.camperplaats.react

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import nl.taltenor.camperplaats.react.modules.FacebookBridgeModule
import nl.taltenor.camperplaats.react.modules.offline.OfflineBridgeModule

/** The app's own native modules. */
class AppPackage(private val offlineModuleFactory: OfflineBridgeModule.ModuleFactory) : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
      listOf(FacebookBridgeModule(reactContext), offlineModuleFactory.createModule(reactContext))
}
