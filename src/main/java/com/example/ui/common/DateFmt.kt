/*
 * Converts between ISO "yyyy-MM-dd" strings, Date, Calendar and epoch millis, and turns them into
 * labels for display. One shared formatter parses and formats the ISO strings under a lock. The
 * label helpers are built on parse, format, shift and today, and they create any other formatter
 * per call. Input that cannot be parsed usually yields null or comes back unchanged instead of
 * throwing.
 */
package com.example.ui.common

import android.content.Context
import android.text.format.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Date helpers for ISO "yyyy-MM-dd" dates and "HH:mm" times. */
object DateFmt {
    /**
     * SimpleDateFormat is not thread-safe, so every use of this shared instance goes through
     * synchronized(iso).
     */
    private val iso = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    /**
     * Any parse failure becomes null.
     */
    fun parse(date: String): Date? = try {
        synchronized(iso) { iso.parse(date) }
    } catch (e: Exception) { null }

    fun format(date: Date): String = synchronized(iso) { iso.format(date) }
    fun today(): String = format(Date())

    fun shift(date: String, days: Int): String {
        // A date that does not parse falls back to now, so shift("bad", 1) gives tomorrow.
        val c = Calendar.getInstance().apply { time = parse(date) ?: Date() }
        // Adding to DAY_OF_YEAR carries across month and year ends.
        c.add(Calendar.DAY_OF_YEAR, days)
        return format(c.time)
    }

    /**
     * Returns the input unchanged when it does not parse.
     */
    fun pattern(date: String, pattern: String): String =
        parse(date)?.let { SimpleDateFormat(pattern, Locale.getDefault()).format(it) } ?: date

    /** "Today" / "Tomorrow" / "Yesterday" or an abbreviated date. */
    fun relative(date: String): String = when (date) {
        // The match is an exact string compare, so an unpadded date such as "2024-1-5" never
        // matches and falls through to the pattern.
        today() -> "Today"
        shift(today(), 1) -> "Tomorrow"
        shift(today(), -1) -> "Yesterday"
        else -> pattern(date, "EEE, d MMM")
    }

    fun time(context: Context, hhmm: String): String {
        return try {
            // getTimeFormat follows the device's 12/24-hour setting.
            val parsed = SimpleDateFormat("HH:mm", Locale.US).parse(hhmm) ?: return hhmm
            DateFormat.getTimeFormat(context).format(parsed)
        } catch (e: Exception) {
            hhmm
        }
    }

    /** Epoch millis for a date + "HH:mm", or null if unparseable. */
    fun millisFor(date: String, hhmm: String): Long? {
        val d = parse(date) ?: return null
        // "7:5" gives 7 and 5, while "07" alone returns null because the minute part is missing.
        val parts = hhmm.split(":")
        val h = parts.getOrNull(0)?.toIntOrNull() ?: return null
        val m = parts.getOrNull(1)?.toIntOrNull() ?: return null
        // Values out of range are clamped rather than rejected: "25:70" becomes 23:59 local time.
        return Calendar.getInstance().apply {
            time = d
            set(Calendar.HOUR_OF_DAY, h.coerceIn(0, 23))
            set(Calendar.MINUTE, m.coerceIn(0, 59))
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }

    /** Greeting for the current time of day. */
    fun greeting(): String {
        // Hours 22 to 4 fall through to "Good night".
        val h = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
        return when (h) {
            in 5..11 -> "Good morning"
            in 12..16 -> "Good afternoon"
            in 17..21 -> "Good evening"
            else -> "Good night"
        }
    }

    /** "just now" / "5 min ago" / "3 h ago" / a date, for an epoch-millis timestamp. */
    fun relativePast(millis: Long): String {
        // Zero or negative means the timestamp was never set.
        if (millis <= 0L) return "never"
        val diff = System.currentTimeMillis() - millis
        return when {
            diff < 60_000L -> "just now"
            // Integer division truncates, so 119 s gives "1 min ago". A future timestamp has a
            // negative diff and shows "just now".
            diff < 3_600_000L -> "${diff / 60_000L} min ago"
            diff < 86_400_000L -> "${diff / 3_600_000L} h ago"
            else -> SimpleDateFormat("d MMM, HH:mm", Locale.getDefault()).format(Date(millis))
        }
    }

    /** "Expires in 2 days" / "Expires in 5 h" / "Expired" for a countdown timestamp. */
    fun expiresIn(millis: Long): String {
        val diff = millis - System.currentTimeMillis()
        return when {
            diff <= 0L -> "Expired"
            // Minutes truncate, so under a minute gives "Expires in 0 min".
            diff < 3_600_000L -> "Expires in ${diff / 60_000L} min"
            // Adding half an hour rounds to the nearest hour: 5 h 40 min gives 6 h.
            diff < 86_400_000L ->
                "Expires in ${((diff + 1_800_000L) / 3_600_000L).coerceAtLeast(1L)} h"
            else -> {
                // Adding half a day rounds to the nearest day: 1 day 5 h gives "1 day", and 1 day
                // 14 h gives "2 days".
                val days = (diff + 43_200_000L) / 86_400_000L
                "Expires in $days ${if (days == 1L) "day" else "days"}"
            }
        }
    }
}
