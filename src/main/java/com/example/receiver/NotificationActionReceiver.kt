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
        // -1 marks a missing task id.
        val taskId = intent.getLongExtra("extra_task_id", -1L)
        val action = intent.action ?: return
        
        // Ensure the alert sound stops instantly when interacting with notifications
        AlertSoundPlayer.stopAlertSound()
        AlertStateHolder.dismissAlert()

        // Sound and alert state are cleared even when no task id is present. Only the per-task
        // work below needs one.
        if (taskId == -1L) return

        // Cancel notification visually
        NotificationHelper.cancelNotification(context, taskId)

        // The finally block always calls finish, so the pending broadcast is released even when
        // the repository throws.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val app = context.applicationContext as DayPlannerApplication
                val taskRepo = app.tasks
                
                // Unknown actions change nothing, but the notification has already been cancelled.
                when (action) {
                    "com.aistudio.dayplanner.ACTION_DISMISS_ALERT" -> {
                        // Sound and alert state are already stopped above
                    }
                    "com.aistudio.dayplanner.ACTION_SNOOZE_TASK" -> {
                        // Snooze defaults to 10 minutes when the extra is absent.
                        val minutes = intent.getIntExtra("extra_snooze_minutes", 10)
                        taskRepo.snoozeTask(taskId, minutes)
                    }
                    "com.aistudio.dayplanner.ACTION_COMPLETE_TASK" -> {
                        val task = taskRepo.getTaskById(taskId)
                        // A task that no longer exists is skipped silently.
                        if (task != null) {
                            taskRepo.setCompleted(task, true)
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("NotificationAction", "Error handling $action for task $taskId", e)
            } finally {
                pendingResult.finish()
            }
        }
    }
}
