/*
 * Turns server ISO-8601 timestamps into short ages: the parsed instant's distance from now picks
 * the largest whole unit, and an age of a week or more shows a US-style date in the device's zone.
 */
package online.selvovel.codestaff.core

import java.time.Duration
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

object Dates {
    private val dateFormat = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US)

    /** An ISO-8601 time as a short age ("5m ago"); past a week, the date; unreadable, "". */
    fun relative(iso: String): String {
        val time = runCatching { OffsetDateTime.parse(iso).toInstant() }.getOrNull() ?: return ""
        val age = Duration.between(time, Instant.now())
        return when {
            // Units truncate, so 90 minutes reads "1h ago"; a time in the future gives a negative
            // age and also lands here as "just now".
            age.toMinutes() < 1 -> "just now"
            age.toHours() < 1 -> "${age.toMinutes()}m ago"
            age.toDays() < 1 -> "${age.toHours()}h ago"
            age.toDays() < 7 -> "${age.toDays()}d ago"
            else -> dateFormat.format(time.atZone(ZoneId.systemDefault()))
        }
    }
}
