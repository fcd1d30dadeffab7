/*
 * Runs a foreground service that mirrors ModelDownloads state into one ongoing progress
 * notification and stops itself once no download is active. onCreate registers a low-importance
 * channel and enters the foreground with an initial notification. It then collects the shared
 * state flow on the main thread, where each snapshot either refreshes the notification under the
 * same ID or tears the service down. Callers launch it through start. A system foreground timeout
 * cancels every download.
 */
package org.peldetor.transcriber

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.ranges.coerceAtLeast

/**
 * Foreground service that shows model download progress while downloads are active.
 */
class ModelDownloadService : Service() {
    /**
     * SupervisorJob keeps a failed child from cancelling the scope. onDestroy cancels it, which
     * ends the state collection.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * All setup happens in onCreate, and the system does not recreate the service after it is
     * killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_NOT_STICKY

    override fun onCreate() {
        super.onCreate()
        val nm = manager()
        val ch = NotificationChannel(
            CHANNEL,
            getString(R.string.model_download_channel),
            NotificationManager.IMPORTANCE_LOW,
        )
        ch.setShowBadge(false)
        nm.createNotificationChannel(ch)
        val initial = notification(ModelDownloads.state.value)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(ID, initial, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            @Suppress("DEPRECATION")
            startForeground(ID, initial)
        }
        // Stop once no downloads remain, otherwise refresh the progress notification.
        scope.launch {
            ModelDownloads.state.collect { snap ->
                if (snap.active.isEmpty()) {
                    stopForeground(STOP_FOREGROUND_REMOVE)
                    stopSelf()
                } else {
                    manager().notify(ID, notification(snap))
                }
            }
        }
    }

    /**
     * Runs when the system's foreground time limit expires. Downloads are cancelled first so none
     * keep running without the service.
     */
    override fun onTimeout(startId: Int, fgsType: Int) {
        ModelDownloads.cancelAll()
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf(startId)
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun manager(): NotificationManager =
        getSystemService(NotificationManager::class.java)

    private fun notification(snap: ModelDownloads.Snapshot): Notification {
        // A real bar appears only when exactly one download is active. With zero or several,
        // active is null, the bar is indeterminate and there is no content text.
        val active = snap.active.values.singleOrNull()
        val pending = active == null || active.percent < 0
        // For example, percent 42 gives a determinate bar at 42. Percent -1 gives an indeterminate
        // bar, and the coerced 0 is ignored.
        val progress = active?.percent ?: -1
        val contentIntent = PendingIntent.getActivity(
            this,
            2,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        return Notification.Builder(this, CHANNEL)
            .setContentTitle(getString(R.string.model_download_channel))
            .setContentText(active?.model?.displayName)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentIntent(contentIntent)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setProgress(100, progress.coerceAtLeast(0), pending)
            .build()
    }

    companion object {
        private const val CHANNEL = "model_downloads"
        private const val ID = 2

        /**
         * If the system refuses the start, the refusal is only logged, and downloads continue
         * without a notification.
         */
        fun start(context: Context) {
            try {
                context.startForegroundService(Intent(context, ModelDownloadService::class.java))
            } catch (_: IllegalStateException) {
                Log.w("PeldetorDownload", "Foreground service start not allowed")
            } catch (_: SecurityException) {
                Log.w("PeldetorDownload", "Foreground service permission unavailable")
            }
        }
    }
}
