/*
 * Holds the app's fixed web, contact and maker strings and turns them into outgoing intents:
 * opening a URL in a viewer, composing a support email prefilled with device details, and sharing
 * a download message through ShareHelper. Each launcher adds FLAG_ACTIVITY_NEW_TASK so it can
 * start from any Context, not only an Activity. Each one that calls startActivity directly catches
 * the failure and shows a Toast instead of crashing.
 */
package com.example.ui.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import com.example.share.ShareHelper

object About {
    const val WEBSITE = "https://planner-maker.example/"
    const val DOWNLOAD_PAGE = "https://planner-maker.example/dayplanner/android-app/"
    const val PRIVACY = "https://planner-maker.example/privacy-policy/"
    const val EMAIL = "info@planner-maker.example"
    const val MAKER = "Sample Studio"

    fun open(context: Context, url: String) {
        try {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (_: Exception) {
            Toast.makeText(context, "No browser found to open $url", Toast.LENGTH_LONG).show()
        }
    }

    fun email(context: Context) {
        // The body begins with blank lines and a separator so the user types above the device
        // details.
        val deviceInfo = buildString {
            append("\n\n\n— — —\n")
            append("Day Planner 2.3.0 (7)\n")
            // replaceFirstChar capitalises only the first letter, so manufacturer "acme" with
            // model "X1" becomes "Acme X1".
            append(Build.MANUFACTURER.replaceFirstChar { it.uppercase() }).append(' ').append(Build.MODEL)
            append(" · Android ").append(Build.VERSION.RELEASE)
        }
        // ACTION_SENDTO with a bare mailto: URI limits handlers to email apps; the recipient comes
        // from EXTRA_EMAIL, which takes an array.
        val intent = Intent(Intent.ACTION_SENDTO)
            .setData(Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(EMAIL))
            .putExtra(Intent.EXTRA_SUBJECT, "Day Planner 2.3.0")
            .putExtra(Intent.EXTRA_TEXT, deviceInfo)
        try {
            // Launch directly and fall back to copying the address if no app handles it.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (_: Exception) {
            // Copy the address as plain text so the user can paste it into any mail client.
            context.getSystemService(ClipboardManager::class.java)
                ?.setPrimaryClip(ClipData.newPlainText("Email", EMAIL))
            Toast.makeText(context, "No email app found. $EMAIL copied.", Toast.LENGTH_LONG).show()
        }
    }

    fun share(context: Context) {
        ShareHelper.shareText(
            context,
            "I plan my day with Day Planner: reminders that keep ringing until you act, " +
                "and schedules you can share with family.\n\n" +
                "Download it free for Android: $DOWNLOAD_PAGE",
            "Share Day Planner"
        )
    }
}
