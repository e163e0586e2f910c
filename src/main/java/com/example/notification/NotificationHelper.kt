/*
 * Builds and posts the app's Android notifications: ringing task alarms on a high-importance
 * channel, and family, invitation and push messages on a quieter updates channel. Every public
 * show method first calls initNotificationChannels, so channels exist before anything is posted on
 * Android O and later. Task alarms use the task id, cut to Int, as their notification id, and
 * cancelNotification removes them with that same id. Family, member and invitation posts use fixed
 * ids, so a new one replaces the last. Posting goes through notifySafely, or a matching try block,
 * so a missing permission silently shows nothing.
 */
package com.example.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.text.format.DateFormat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.example.MainActivity
import com.example.R
import com.example.data.model.TaskItem
import com.example.receiver.NotificationActionReceiver
import com.example.ui.common.DateFmt
import java.text.SimpleDateFormat
import java.util.Locale

object NotificationHelper {

    /**
     * A channel's sound, vibration and importance can't be changed by the app once the channel
     * exists on a device, so a different ID is what yields a channel with new settings.
     */
    const val CHANNEL_TASK_ALERTS = "day_planner_alerts_channel_v3"
    const val CHANNEL_TASK_UPDATES = "day_planner_updates_channel_v3"

    /**
     * ACTION_SHOW_ALERT goes on the activity intent from alertIntent; the other three are set on
     * broadcasts to NotificationActionReceiver.
     */
    const val ACTION_SHOW_ALERT = "com.aistudio.dayplanner.ACTION_SHOW_ALERT_POPUP"
    const val ACTION_SNOOZE = "com.aistudio.dayplanner.ACTION_SNOOZE_TASK"
    const val ACTION_DISMISS = "com.aistudio.dayplanner.ACTION_DISMISS_ALERT"
    const val ACTION_COMPLETE = "com.aistudio.dayplanner.ACTION_COMPLETE_TASK"

    /**
     * EXTRA_TASK_ID carries a Long task id, EXTRA_SNOOZE_MINUTES an Int, and EXTRA_OPEN_TAB the
     * Int tab (0 or 1) picked by openAppIntent.
     */
    const val EXTRA_TASK_ID = "extra_task_id"
    const val EXTRA_SNOOZE_MINUTES = "extra_snooze_minutes"
    const val EXTRA_OPEN_TAB = "extra_open_tab"

    /**
     * Fixed ids, so each new post of one kind replaces the previous one instead of stacking.
     */
    private const val FAMILY_UPDATE_ID = 2_000_000_001
    private const val MEMBERS_JOINED_ID = 2_000_000_002
    private const val INVITATION_ID = 2_000_000_003

    // Prefer the system alarm sound; fall back to ringtone or notification.
    fun getAlarmSoundUri(): Uri =
        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

    fun initNotificationChannels(context: Context) {
        // Channels exist only from API 26; on older devices the builder's own priority, sound and
        // vibration settings apply instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(NotificationManager::class.java) ?: return

        // USAGE_ALARM plays the channel sound on the alarm stream rather than the notification
        // stream.
        val alarmSound = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_ALARM)
            .build()

        val alerts = NotificationChannel(
            CHANNEL_TASK_ALERTS,
            "Task alarms",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Rings and shows a full-screen alert when a task is due"
            enableVibration(true)
            // Alternating off/on times in ms: start at once, buzz 500, pause 300, buzz 500, pause
            // 300, buzz 700, about 2.3 s in all.
            vibrationPattern = longArrayOf(0, 500, 300, 500, 300, 700)
            setSound(getAlarmSoundUri(), alarmSound)
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            setBypassDnd(true)
        }

        val updates = NotificationChannel(
            CHANNEL_TASK_UPDATES,
            "Family updates",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = "When family or friends change your schedule or join your group"
            // Private visibility hides the content on a secure lock screen and shows only that a
            // notification exists.
            lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        }

        // Re-creating a channel that already exists only updates its name and description, which
        // is why this can run before every post.
        manager.createNotificationChannel(alerts)
        manager.createNotificationChannel(updates)
    }

    /** Activity intent that opens the alert popup for a task. */
    fun alertIntent(context: Context, taskId: Long): Intent = Intent(context, MainActivity::class.java).apply {
        action = ACTION_SHOW_ALERT
        // NEW_TASK allows the start from a notification; SINGLE_TOP with CLEAR_TOP reuses a
        // running MainActivity, which receives the intent through onNewIntent instead of a new
        // instance.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or
            Intent.FLAG_ACTIVITY_SINGLE_TOP or
            Intent.FLAG_ACTIVITY_CLEAR_TOP
        putExtra(EXTRA_TASK_ID, taskId)
    }

    fun showTaskAlertNotification(context: Context, task: TaskItem) {
        initNotificationChannels(context)
        // Long to Int keeps the low 32 bits; cancelNotification converts the same way, so the ids
        // match.
        val id = task.id.toInt()
        val piFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

        // Using the task id as request code gives each task its own PendingIntent; with
        // UPDATE_CURRENT a repeat post for the same task replaces its extras.
        val openAlert = PendingIntent.getActivity(
            context,
            id,
            alertIntent(context, task.id),
            piFlags
        )

        // Request codes id*10+1..3 keep the three actions apart per task: task 42 gets 421, 422
        // and 423.
        fun actionIntent(action: String, requestCode: Int, extra: (Intent.() -> Unit)? = null) =
            PendingIntent.getBroadcast(
                context,
                requestCode,
                Intent(context, NotificationActionReceiver::class.java).apply {
                    this.action = action
                    putExtra(EXTRA_TASK_ID, task.id)
                    // Optional block for extra fields; only Snooze uses it.
                    extra?.invoke(this)
                },
                piFlags
            )

        val displayTime = formatTime(context, task.time)
        // Tasks not due today are prefixed with DateFmt's relative date, giving "<relative date> ·
        // 2:30 PM"; today's tasks show only the time.
        val whenText = if (task.date != DateFmt.today()) {
            "${DateFmt.relative(task.date)} · $displayTime"
        } else displayTime
        val bodyText = buildString {
            append(whenText)
            // The description is appended only when it has non-space text.
            if (task.description.isNotBlank()) append(" · ${task.description}")
        }

        // On O and later the alerts channel governs sound, vibration and importance; the matching
        // builder calls take effect on older versions.
        val notification = NotificationCompat.Builder(context, CHANNEL_TASK_ALERTS)
            .setSmallIcon(R.drawable.ic_stat_alarm)
            .setContentTitle(task.title)
            .setContentText(bodyText)
            .setStyle(NotificationCompat.BigTextStyle().bigText(bodyText))
            .setSubText(task.category)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setSound(getAlarmSoundUri(), AudioManager.STREAM_ALARM)
            .setVibrate(longArrayOf(0, 500, 300, 500, 300, 700))
            .setOngoing(true)
            .setAutoCancel(false)
            .setContentIntent(openAlert)
            .setFullScreenIntent(openAlert, true)
            .addAction(0, "Snooze 10 min", actionIntent(ACTION_SNOOZE, id * 10 + 1) {
                putExtra(EXTRA_SNOOZE_MINUTES, 10)
            })
            .addAction(0, "Done", actionIntent(ACTION_COMPLETE, id * 10 + 2))
            .addAction(0, "Dismiss", actionIntent(ACTION_DISMISS, id * 10 + 3))
            .build()
            .apply { flags = flags or Notification.FLAG_INSISTENT }

        notifySafely(context, id, notification)
    }

    fun showFamilyUpdateNotification(context: Context, changes: List<String>) {
        initNotificationChannels(context)
        // changes must hold at least one entry, since first() supplies the content text.
        val title = if (changes.size == 1) "Your schedule was updated"
        else "${changes.size} updates to your schedule"
        // At most six lines show: with 9 changes the title reads "9 updates to your schedule" and
        // lists the first 6.
        val inbox = NotificationCompat.InboxStyle().also { style ->
            changes.take(6).forEach { style.addLine(it) }
        }
        val open = openAppIntent(context, 0)
        val notification = NotificationCompat.Builder(context, CHANNEL_TASK_UPDATES)
            .setSmallIcon(R.drawable.ic_stat_family)
            .setContentTitle(title)
            .setContentText(changes.first())
            .setStyle(inbox)
            .setAutoCancel(true)
            .setContentIntent(open)
            .build()
        notifySafely(context, FAMILY_UPDATE_ID, notification)
    }

    fun showMembersJoinedNotification(context: Context, names: List<String>) {
        initNotificationChannels(context)
        // names must hold at least one entry; ["A","B","C"] gives "A and 2 others".
        val who = when (names.size) {
            1 -> names[0]
            2 -> "${names[0]} and ${names[1]}"
            else -> "${names[0]} and ${names.size - 1} others"
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_TASK_UPDATES)
            .setSmallIcon(R.drawable.ic_stat_family)
            .setContentTitle("$who joined your family")
            .setContentText("You can now see and plan each other's schedules.")
            .setAutoCancel(true)
            .setContentIntent(openAppIntent(context, 1))
            .build()
        notifySafely(context, MEMBERS_JOINED_ID, notification)
    }

    /** Shows a push message on the updates channel, tagged by its kind. */
    fun showPushNotification(context: Context, kind: String, title: String, body: String, key: String) {
        initNotificationChannels(context)
        val notification = NotificationCompat.Builder(context, CHANNEL_TASK_UPDATES)
            .setSmallIcon(R.drawable.ic_stat_family)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setCategory(NotificationCompat.CATEGORY_SOCIAL)
            .setAutoCancel(true)
            .setContentIntent(openAppIntent(context, if (kind == "task") 0 else 1))
            .build()
        try {
            // Tag plus key hash form the id: a repeat key of the same kind replaces its
            // notification, different keys stack.
            NotificationManagerCompat.from(context)
                .notify("push_$kind", key.hashCode(), notification)
        } catch (e: SecurityException) {
            // POST_NOTIFICATIONS not granted.
        }
    }

    fun showInvitationNotification(context: Context, invites: List<Pair<String, String>>) {
        // An empty list posts nothing.
        if (invites.isEmpty()) return
        initNotificationChannels(context)
        val (fromName, familyName) = invites.first()
        // Only the first space-separated word of the sender's name is shown; a name without a
        // space is used whole.
        val title = if (invites.size == 1) "${fromName.substringBefore(' ')} invited you to join $familyName"
        else "You have ${invites.size} family invitations"
        val notification = NotificationCompat.Builder(context, CHANNEL_TASK_UPDATES)
            .setSmallIcon(R.drawable.ic_stat_family)
            .setContentTitle(title)
            .setContentText("Open Day Planner to accept and see each other's schedules.")
            .setAutoCancel(true)
            .setContentIntent(openAppIntent(context, 1))
            .build()
        notifySafely(context, INVITATION_ID, notification)
    }

    fun cancelNotification(context: Context, taskId: Long) {
        // Only task alarms are cancelled here; the fixed-id and tagged notifications stay.
        NotificationManagerCompat.from(context).cancel(taskId.toInt())
    }

    private fun openAppIntent(context: Context, tab: Int): PendingIntent {
        val open = Intent(context, MainActivity::class.java).apply {
            // Unlike alertIntent there is no CLEAR_TOP, so activities above MainActivity are not
            // cleared.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra(EXTRA_OPEN_TAB, tab)
        }
        return PendingIntent.getActivity(
            context,
            tab + 1000,
            open,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun notifySafely(context: Context, id: Int, notification: android.app.Notification) {
        try {
            // On failure nothing is shown and the caller gets no signal.
            NotificationManagerCompat.from(context).notify(id, notification)
        } catch (e: SecurityException) {
            // POST_NOTIFICATIONS not granted.
        }
    }

    /** "HH:mm" -> locale-aware display, e.g. "2:30 PM". */
    fun formatTime(context: Context, hhmm: String): String = try {
        // Locale.US parses the stored digits the same way on any device; the result is formatted
        // in the user's 12- or 24-hour style, so "14:30" may show as "2:30 PM" or "14:30".
        val parsed = SimpleDateFormat("HH:mm", Locale.US).parse(hhmm)
        if (parsed == null) hhmm
        else DateFormat.getTimeFormat(context).format(parsed)
    } catch (e: Exception) {
        // Any text that fails to parse is returned unchanged.
        hhmm
    }
}
