/*
 * Builds the offline download stack once at start-up and hands it to React Native and WorkManager.
 * onCreate creates the Room database, the package cleaner, OfflineTasks and a worker factory. The
 * React host and the WorkManager configuration read those lateinit fields later, so neither may be
 * used before onCreate has run.
 */
package nl.taltenor.camperplaats

import android.app.Application
import android.content.Context
import androidx.room.Room
import androidx.work.Configuration
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.belvarix.BelvaRixPackage
import com.facebook.FacebookSdk
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext
import nl.taltenor.camperplaats.data.CamperRoomDatabase
import nl.taltenor.camperplaats.react.AppPackage
import nl.taltenor.camperplaats.react.modules.offline.OfflineBridgeModule
import nl.taltenor.camperplaats.workers.DownloadPackageWorker
import offline.OfflineDbLocation
import offline.OfflineTasks
import usecase.CleanPackage
import usecase.DownloadAndSaveZips
import usecase.UpdateAndSavePackage

class MainApplication : Application(), ReactApplication, Configuration.Provider {

  private lateinit var offlineTasks: OfflineTasks
  private lateinit var offlineDbLocation: OfflineDbLocation
  private lateinit var workerFactory: WorkerFactory

  override val reactNativeHost: ReactNativeHost =
      object : ReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> =
            listOf(BelvaRixPackage(), AppPackage(object : OfflineBridgeModule.ModuleFactory {
              override fun createModule(context: ReactApplicationContext) =
                  OfflineBridgeModule(context, offlineTasks, offlineDbLocation)
            }))
      }

  /**
   * Read when WorkManager asks for its configuration; workerFactory must already be set by
   * onCreate.
   */
  override val workManagerConfiguration: Configuration
    get() = Configuration.Builder().setWorkerFactory(workerFactory).setDefaultProcessName(packageName).build()

  override fun onCreate() {
    super.onCreate()
    // The application id and client token come from the manifest's meta-data.
    FacebookSdk.sdkInitialize(this)

    offlineDbLocation = OfflineDbLocation(getDatabasePath("camper-offline.db").absolutePath)
    val database = Room.databaseBuilder(this, CamperRoomDatabase::class.java, offlineDbLocation.path).build()
    val cleanPackage = CleanPackage(database)
    val tasks = OfflineTasks(this, database, cleanPackage)
    offlineTasks = tasks
    workerFactory = object : WorkerFactory() {
      // Only the download worker is built here; returning null lets WorkManager create any other
      // worker its default way.
      override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters) =
          if (workerClassName == DownloadPackageWorker::class.java.name) {
            // The token is passed as a function reference, so each use reads the token of the
            // latest download request.
            DownloadPackageWorker(appContext, workerParameters, UpdateAndSavePackage(database, tasks::authToken),
                DownloadAndSaveZips(tasks::authToken), cleanPackage)
          } else {
            null
          }
    }
  }
}
