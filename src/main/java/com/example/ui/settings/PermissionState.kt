/*
 * Snapshots three grants the settings screen reports: posting notifications, scheduling exact
 * alarms and showing full-screen intents. read queries each one when called, so the result does
 * not track later changes.
 */
package com.example.ui.settings

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.example.notification.AlarmScheduler

internal data class PermissionState(
    val notifications: Boolean,
    val exactAlarms: Boolean,
    val fullScreen: Boolean
) {
    companion object {
        fun read(context: Context): PermissionState = PermissionState(
            notifications = if (Build.VERSION.SDK_INT >= 33) {
                ContextCompat.checkSelfPermission(
                    context, Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            } else {
                NotificationManagerCompat.from(context).areNotificationsEnabled()
            },
            exactAlarms = AlarmScheduler.canScheduleExact(context),
            fullScreen = if (Build.VERSION.SDK_INT >= 34) {
                // Only an explicit false denies, so a null NotificationManager counts as granted;
                // below API 34 no check is made.
                context.getSystemService(NotificationManager::class.java)
                    ?.canUseFullScreenIntent() != false
            } else {
                true
            }
        )
    }
}
