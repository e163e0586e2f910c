/*
 * Restores task alarms after a boot or app update, after clock or timezone changes, and after the
 * exact-alarm permission changes. Any other action is ignored. goAsync keeps the broadcast alive
 * while the task repository reschedules on the IO dispatcher.
 */
package com.example.receiver

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.example.DayPlannerApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Listens for system boot, updates, and time/timezone changes to restore scheduled alerts.
 */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        
        // Check valid booting/update actions
        if (action == Intent.ACTION_BOOT_COMPLETED ||
            action == Intent.ACTION_MY_PACKAGE_REPLACED ||
            action == Intent.ACTION_TIME_CHANGED ||
            action == Intent.ACTION_TIMEZONE_CHANGED ||
            action == AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED) {
            
            // Extend receiver lifecycle to finish the async rescheduling work
            val pendingResult = goAsync()
            // This scope is not tied to any lifecycle. Only pendingResult.finish in the finally
            // block ends the broadcast, and it runs whether rescheduling succeeds or throws.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val app = context.applicationContext as DayPlannerApplication
                    val taskRepo = app.tasks
                    taskRepo.rescheduleAllAlarms()
                } catch (e: Exception) {
                    // The exception is logged and swallowed, so a failed reschedule does not crash
                    // the process.
                    Log.e("BootReceiver", "Error restoring alarms", e)
                } finally {
                    pendingResult.finish()
                }
            }
        }
    }
}
