/*
 * Builds the ongoing notification that keeps a WorkManager worker in the foreground, with a cancel
 * action tied to that worker's id.
 */
package notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker
import androidx.work.WorkManager

object NotificationHelper {
  /** The ongoing notification of a running worker, with an action that cancels it. */
  fun createForegroundInfo(worker: ListenableWorker, channelId: String, @StringRes title: Int): ForegroundInfo {
    val context = worker.applicationContext
    val titleText = context.getString(title)
    // Channels exist only from Android O on; creating one again with the same id does not add a
    // second channel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      context.getSystemService(NotificationManager::class.java)!!
        .createNotificationChannel(NotificationChannel(channelId, titleText, NotificationManager.IMPORTANCE_LOW))
    }
    // Tapping the action cancels this worker's work through WorkManager.
    val cancel = WorkManager.getInstance(context).createCancelPendingIntent(worker.id)
    val notification = NotificationCompat.Builder(context, channelId)
      .setContentTitle(titleText)
      .setSmallIcon(android.R.drawable.stat_sys_download)
      .setOngoing(true)
      .addAction(android.R.drawable.ic_delete, context.getString(android.R.string.cancel), cancel)
      .build()
    // From Android Q on, the foreground service type is given as data sync; the notification id is
    // the hash of the worker's UUID.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      ForegroundInfo(worker.id.hashCode(), notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
    } else {
      ForegroundInfo(worker.id.hashCode(), notification)
    }
  }
}
