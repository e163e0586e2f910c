/*
 * Handles taps on notification buttons. Any intent with an action first stops the alert sound and
 * clears the alert state, even when no task id is present. With a valid id it cancels that task's
 * notification. It then runs dismiss, snooze or complete on the IO dispatcher under goAsync,
 * calling finish in a finally block.
 */
package com.example.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.example.DayPlannerApplication
import com.example.notification.AlertSoundPlayer
import com.example.notification.AlertStateHolder
import com.example.notification.NotificationHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Listens for user engagement actions from notification buttons.
 * Executes dismiss, snooze, or mark-complete actions directly in the background via Coroutines.
 */
class NotificationActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // -1L marks an absent task id. The check comes after the sound is stopped, so a stray
        // intent still silences the alert.
        val taskId = intent.getLongExtra(NotificationHelper.EXTRA_TASK_ID, -1L)
        val action = intent.action ?: return
        
        // Ensure the alert sound stops instantly when interacting with notifications
        AlertSoundPlayer.stopAlertSound()
        AlertStateHolder.dismissAlert()

        if (taskId == -1L) return

        // Cancel notification visually
        NotificationHelper.cancelNotification(context, taskId)

        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val app = context.applicationContext as DayPlannerApplication
                val taskRepo = app.tasks
                
                // An action matching none of these branches does nothing beyond the cancel above.
                when (action) {
                    NotificationHelper.ACTION_DISMISS -> {
                        // Sound and alert state are already stopped above
                    }
                    NotificationHelper.ACTION_SNOOZE -> {
                        // Without the extra, the snooze lasts 10 minutes.
                        val minutes = intent.getIntExtra(NotificationHelper.EXTRA_SNOOZE_MINUTES, 10)
                        taskRepo.snoozeTask(taskId, minutes)
                    }
                    NotificationHelper.ACTION_COMPLETE -> {
                        // The task is re-read from the repository. If it was deleted in the
                        // meantime, nothing is marked complete.
                        val task = taskRepo.getTaskById(taskId)
                        if (task != null) {
                            taskRepo.setCompleted(task, true)
                        }
                    }
                }
            } catch (e: Exception) {
                // Failures are only logged. The notification has already been cancelled, so
                // nothing is shown again.
                Log.e("NotificationAction", "Error handling $action for task $taskId", e)
            } finally {
                pendingResult.finish()
            }
        }
    }
}
