package nl.taltenor.camperplaats

import android.app.Application
import com.facebook.FacebookSdk
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import nl.taltenor.camperplaats.react.AppPackage

class MainApplication : Application(), ReactApplication {

  override val reactNativeHost: ReactNativeHost =
      object : ReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> = listOf(AppPackage())
      }

  override fun onCreate() {
    super.onCreate()
    // The application id and client token come from the manifest's meta-data.
    FacebookSdk.sdkInitialize(this)
  }
}
