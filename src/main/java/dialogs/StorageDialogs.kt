package dialogs

import android.app.Activity
import android.app.AlertDialog
import offline.R
import storage.StorageMedia

object StorageDialogs {
  /** Lets the user pick one of [media]; shown on the UI thread. A dismissed dialog calls [onCancelled]. */
  fun show(activity: Activity, media: List<StorageMedia>, onCancelled: () -> Unit = {}, onSelected: (StorageMedia) -> Unit) {
    val labels = media.map {
      activity.getString(when (it.type) {
        StorageMedia.Type.Internal -> R.string.offline_storage_internal
        StorageMedia.Type.SdCard -> R.string.offline_storage_sd_card
      })
    }
    activity.runOnUiThread {
      AlertDialog.Builder(activity)
        .setTitle(R.string.offline_storage_title)
        .setItems(labels.toTypedArray()) { _, which -> onSelected(media[which]) }
        .setOnCancelListener { onCancelled() }
        .show()
    }
  }
}
