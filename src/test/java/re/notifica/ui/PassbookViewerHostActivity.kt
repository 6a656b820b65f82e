package re.notifica.ui

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity

/**
 * The host's part (example): an action bar activity that shows [PassbookViewerFragment] for the
 * intent it was started with, a pass link (`<push API>/pass/<serial>`) or a pass extra, as the
 * library's own pass activity would.
 */
class PassbookViewerHostActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar)
    super.onCreate(savedInstanceState)
    val container = FrameLayout(this).apply { id = CONTAINER_ID }
    setContentView(container)
    if (savedInstanceState == null) {
      supportFragmentManager.beginTransaction().add(CONTAINER_ID, PassbookViewerFragment()).commitNow()
    }
  }

  companion object {
    const val CONTAINER_ID = 0x7f0a0fff
  }
}
