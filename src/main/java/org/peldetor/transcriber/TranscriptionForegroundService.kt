/*
 * Shows a foreground notification while TranscriptionRun.state reports a running job, and removes
 * itself otherwise. onCreate registers a low-importance channel and goes foreground at once, using
 * a notification built from the current state. It then collects the state on the main thread and
 * reposts the notification on each update until the state is null or not running. Callers start it
 * through the companion start, and onDestroy cancels the coroutine scope, which ends the
 * collection.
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

/**
 * Foreground service that keeps the process alive while [TranscriptionRun] is running and shows
 * its progress; it stops itself once no run is in progress.
 */
class TranscriptionForegroundService : Service() {
    /**
     * SupervisorJob keeps one failed child from cancelling the scope. The Main dispatcher runs the
     * collector on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * With START_NOT_STICKY the system does not recreate the service after killing it. Repeated
     * start commands add nothing, because all setup is in onCreate.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_NOT_STICKY

    override fun onCreate() {
        super.onCreate()
        val nm = getSystemService(NotificationManager::class.java)
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL, getString(R.string.notif_channel_transcription), NotificationManager.IMPORTANCE_LOW),
        )
        val initial = notification(TranscriptionRun.state.value)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(ID, initial, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            @Suppress("DEPRECATION")
            startForeground(ID, initial)
        }
        // A null state or one with running false removes the notification and stops the service.
        // Every other update reposts the notification under the same ID.
        scope.launch {
            TranscriptionRun.state.collect { ui ->
                if (ui?.running != true) {
                    stopForeground(STOP_FOREGROUND_REMOVE)
                    stopSelf()
                } else {
                    nm.notify(ID, notification(ui))
                }
            }
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun notification(ui: TranscribeUi?): Notification {
        // A null state or a negative percent gives an indeterminate bar at 0. A percent of 42
        // gives a determinate bar at 42 of 100.
        val percent = ui?.percent ?: -1
        val contentIntent = PendingIntent.getActivity(
            this, ID, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        return Notification.Builder(this, CHANNEL)
            .setContentTitle(getString(R.string.notif_transcribing))
            .setContentText(ui?.fileName)
            .setSmallIcon(android.R.drawable.ic_btn_speak_now)
            .setContentIntent(contentIntent)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setProgress(100, percent.coerceAtLeast(0), percent < 0)
            .build()
    }

    companion object {
        private const val CHANNEL = "transcription"
        private const val ID = 3

        /**
         * Both refusals are logged and dropped, so the caller carries on without the service.
         */
        fun start(context: Context) {
            try {
                context.startForegroundService(Intent(context, TranscriptionForegroundService::class.java))
            } catch (_: IllegalStateException) {
                Log.w("PeldetorTranscribe", "Foreground service start not allowed")
            } catch (_: SecurityException) {
                Log.w("PeldetorTranscribe", "Foreground service permission unavailable")
            }
        }
    }
}
