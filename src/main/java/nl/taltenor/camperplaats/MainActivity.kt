package nl.taltenor.camperplaats

import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.zoontek.rnbootsplash.RNBootSplash

class MainActivity : ReactActivity() {

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "CamperContact"

  override fun onCreate(savedInstanceState: Bundle?) {
    // Runs before super.onCreate, so the splash is set up before the React activity starts.
    RNBootSplash.init(this, R.style.BootTheme);
    // Passes null instead of savedInstanceState, so saved state is never restored on recreation.
    super.onCreate(null)
  }


  override fun createReactActivityDelegate(): ReactActivityDelegate =
      DefaultReactActivityDelegate(this, mainComponentName, fabricEnabled)
}
