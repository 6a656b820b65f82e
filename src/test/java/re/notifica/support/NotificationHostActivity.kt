package re.notifica.support

import android.os.Bundle
import re.notifica.support.v7.app.ActionBarBaseActivity
import re.notifica.ui.NotificationFragment

/**
 * The host's part (example): the app's activity that opens notifications, on the library's base
 * activity; it shows the notification of the intent it was started with.
 */
class NotificationHostActivity : ActionBarBaseActivity(), NotificationFragment.Callback {
  val clickedActions = mutableListOf<String>()
  var actionsMenuHidden = false

  override fun onCreate(savedInstanceState: Bundle?) {
    setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar)
    super.onCreate(savedInstanceState)
    handleNotificationOpenedIntent(intent)
  }

  override fun onNotificationFragmentCanHideActionsMenu() {
    actionsMenuHidden = true
  }

  override fun onNotificationFragmentActionClick(label: String) {
    clickedActions += label
  }
}
