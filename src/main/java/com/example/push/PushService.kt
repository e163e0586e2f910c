/*
 * Receives Firebase Cloud Messaging callbacks. On a token rotation it wipes the stored
 * registration and, if a session exists, requests a sync with 1L. On a message it does nothing
 * without a session. Otherwise it requests a sync with 0L, and only when the app is not in the
 * foreground does it post a notification built from the data payload.
 */
package com.example.push

import com.example.DayPlannerApplication
import com.example.notification.AppVisibility
import com.example.notification.NotificationHelper
import com.example.sync.SyncScheduler
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class PushService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        // The token rotated; force re-registration on the next sync cycle.
        Push.clear(this)
        val app = application as DayPlannerApplication
        if (app.session.session.value != null) {
            SyncScheduler.requestSync(this, 1L)
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        val app = application as DayPlannerApplication
        if (app.session.session.value == null) return

        // A server change arrived — refresh local caches in the background.
        SyncScheduler.requestSync(this, 0L)

        if (AppVisibility.isForeground()) return

        // A message with no title still triggers the sync above but shows no notification.
        val title = data["title"] ?: return
        // A missing kind or body becomes an empty string. The notification key uses task_id, then
        // invite_id, then circle_id, and finally the title.
        NotificationHelper.showPushNotification(
            context = this,
            kind = data["kind"] ?: "",
            title = title,
            body = data["body"] ?: "",
            key = data["task_id"] ?: data["invite_id"] ?: data["circle_id"] ?: title,
        )
    }
}
