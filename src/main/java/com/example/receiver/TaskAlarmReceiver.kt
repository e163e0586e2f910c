/*
 * Handles a task alarm broadcast by loading the task on an IO coroutine and, if the task is still
 * open and rings on this device, showing a notification and posting an in-app alert.
 */
package com.example.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.example.DayPlannerApplication
import com.example.data.repository.TaskRepository
import com.example.notification.AlertStateHolder
import com.example.notification.NotificationHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TaskAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val taskId = intent.getLongExtra(NotificationHelper.EXTRA_TASK_ID, -1L)
        // -1 is the fallback when the extra is absent, so intents without a task id are dropped.
        if (taskId == -1L) {
            return
        }

        // Keep the broadcast alive until the background lookup has finished.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val app: DayPlannerApplication = context.applicationContext as DayPlannerApplication
                val repo: TaskRepository = app.tasks
                val task = repo.getTaskById(taskId)
                // Missing, completed or deleted tasks produce no alert.
                if (task != null && !task.isCompleted && !task.isDeleted) {
                    if (repo.ringsOnThisDevice(task)) {
                        NotificationHelper.showTaskAlertNotification(context, task)
                        AlertStateHolder.postAlert(task)
                    }
                }
            } catch (e: Exception) {
                Log.e("TaskAlarmReceiver", "Error processing alarm for task " + taskId, e)
            } finally {
                // Runs after success and after a caught exception, so the async broadcast is
                // always released.
                pendingResult.finish()
            }
        }
    }
}
