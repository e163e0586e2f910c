package com.example.share

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.example.data.model.Invite
import com.example.data.model.TaskItem
import com.example.ui.common.DateFmt

/**
 * Builds shareable text for tasks and invites and hands it to SMS, WhatsApp or the system share sheet.
 *
 * Invite messages carry a download link ([DOWNLOAD_URL]).
 */
object ShareHelper {

    /** Download page linked from invite messages. */
    const val DOWNLOAD_URL = "https://downloads.example/dayplanner/android-app/"

    /** App name used in shared messages. */
    private const val APP_NAME = "Day Planner"

    private const val WHATSAPP = "com.whatsapp"

    /** True if the official WhatsApp client is installed. */
    fun isWhatsAppInstalled(context: Context): Boolean = try {
        // Throws when the package is absent; any exception is read as not installed.
        context.packageManager.getPackageInfo(WHATSAPP, 0)
        true
    } catch (_: Exception) {
        false
    }

    /** Plain-text representation of a task. */
    fun taskText(context: Context, task: TaskItem): String = buildString {
        // Asterisks mark bold text in WhatsApp.
        append("📌 *${task.title}*\n")
        append("🗓 ${DateFmt.pattern(task.date, "EEE, d MMM")} · ${DateFmt.time(context, task.time)}\n")
        if (task.description.isNotBlank()) append("📝 ${task.description}\n")
        val items = task.parseChecklist()
        if (items.isNotEmpty()) {
            append('\n')
            // Each checklist item is prefixed with a done or open box.
            items.forEach { append(if (it.isDone) "✅ " else "⬜ ").append(it.title).append('\n') }
        }
        append("\n— shared from $APP_NAME")
    }

    /** Plain-text message inviting someone to join a circle, with setup steps and the join code. */
    fun inviteText(invite: Invite, inviterName: String, circleName: String): String = buildString {
        // Only the first word of the name is used, so "First Last" becomes "First"; a name without
        // spaces is kept whole.
        val who = if (inviterName.isNotBlank()) "${inviterName.substringBefore(' ')} invited you to"
                  else "You're invited to"
        append("Hi! $who ${if (circleName.isNotBlank()) "*$circleName*" else "our family planner"} on $APP_NAME, so we can see and plan each other's schedules.\n\n")
        append("1. Install $APP_NAME (free): $DOWNLOAD_URL\n   and create an account\n")
        append("2. Go to Family → Join with a code\n")
        append("3. Enter: *${invite.displayCode}*\n\n")
        append("The code works once and expires in 7 days.")
    }

    /** Plain-text invite for SMS, with setup steps and the join code, without formatting marks. */
    fun phoneInviteText(invite: Invite, inviterName: String, circleName: String): String = buildString {
        val who = if (inviterName.isNotBlank()) "${inviterName.substringBefore(' ')} invited you to"
                  else "You're invited to"
        val circle = circleName.ifBlank { "our family planner" }
        append("Hi! $who $circle on $APP_NAME, so we can see and plan each other's schedules.\n\n")
        append("1. Install $APP_NAME (free): $DOWNLOAD_URL\n")
        append("   and create an account with this mobile number\n")
        append("2. Go to Family → Join with code\n")
        append("3. Enter: ${invite.displayCode}\n\n")
        append("The code works once and expires in 7 days.")
    }

    /** Opens the SMS app for [phone] with [text] prefilled, falling back to the share sheet. */
    fun sendSms(context: Context, phone: String, text: String) {
        // The number is encoded so characters such as '+' and spaces survive in the smsto URI;
        // "sms_body" prefills the message.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:${Uri.encode(phone)}"))
            .putExtra("sms_body", text)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            shareText(context, text, "Send invite")
        }
    }

    /** Opens WhatsApp directly to one phone chat with [text] as the prefilled draft. */
    fun whatsAppTo(context: Context, phone: String, text: String) {
        // wa.me links take only digits, so "+1 (555) 010-2000" becomes "15550102000".
        val digits = phone.filter(Char::isDigit)
        // The text goes in a query parameter and must be URL-encoded.
        val url = "https://wa.me/$digits?text=${Uri.encode(text)}"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            .setPackage(WHATSAPP)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            // Falls back to the send intent, which itself falls back to the share sheet.
            shareToWhatsApp(context, text)
        }
    }

    /** Opens the share sheet with a task's details. */
    fun shareTask(context: Context, task: TaskItem) {
        shareText(context, taskText(context, task), "Share task")
    }

    /** Sends an invite through WhatsApp if preferred, otherwise through the share sheet. */
    fun shareInvite(context: Context, text: String, preferWhatsApp: Boolean) {
        if (preferWhatsApp) {
            shareToWhatsApp(context, text)
            return
        }
        shareText(context, text, "Send invite")
    }

    /** Sends [text] straight to WhatsApp, falling back to the share sheet. */
    fun shareToWhatsApp(context: Context, text: String) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
            // Pinned to WhatsApp; when it is not installed, startActivity throws and the share
            // sheet is used instead.
            setPackage(WHATSAPP)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            shareText(context, text, "Send invite")
        }
    }

    /**
     * Shows the system chooser titled with [title]; if no app can take the text, a short toast is
     * shown instead of crashing.
     */
    fun shareText(context: Context, text: String, title: String) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        try {
            // The flag goes on the chooser intent, the one actually started, so a non-activity
            // context can launch it.
            context.startActivity(
                Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (_: Exception) {
            Toast.makeText(context, "No app available to share with", Toast.LENGTH_SHORT).show()
        }
    }
}
