package nl.taltenor.camperplaats

import android.content.Intent
import com.facebook.react.ReactActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app's start (README): launches the manifest's launcher activity in its application, as Android would,
 * and prints the native modules that the React host created. Run with `mvn -B -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
  @Test
  fun start() {
    val activity = launch()
    println("started ${activity.javaClass.name} in ${activity.application.javaClass.name}")
    activity.reactActivityDelegate.currentReactContext!!.nativeModules.forEach {
      println("native module ${it.name}: ${it.javaClass.name}")
    }
  }

  companion object {
    /** Resolves the launcher activity from the manifest and takes it through create, start and resume. */
    fun launch(): ReactActivity {
      val app = RuntimeEnvironment.getApplication()
      val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
      val component = app.packageManager.resolveActivity(intent, 0)!!.activityInfo!!
      intent.setClassName(component.packageName, component.name)
      @Suppress("UNCHECKED_CAST")
      val activityClass = Class.forName(component.name) as Class<ReactActivity>
      return Robolectric.buildActivity(activityClass, intent).setup().get()
    }
  }
}
