/*
 * Checks Dates.relative at each unit, past the one-week cutoff, and on input that cannot be
 * parsed.
 */
package online.selvovel.codestaff.core

import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.Duration
import java.time.Instant

class DatesTest {
    private fun ago(duration: Duration) = Dates.relative((Instant.now() - duration).toString())

    @Test
    fun agesReadAsTheLargestWholeUnitUpToAWeek() {
        assertEquals("just now", ago(Duration.ofSeconds(20)))
        assertEquals("5m ago", ago(Duration.ofMinutes(5)))
        assertEquals("3h ago", ago(Duration.ofHours(3)))
        assertEquals("2d ago", ago(Duration.ofDays(2)))
    }

    @Test
    fun pastAWeekTheDateShows() {
        // Noon UTC keeps the formatted date on Jan 5 for device zones from UTC−12 to UTC+11.
        assertEquals("Jan 5, 2024", Dates.relative("2024-01-05T12:00:00Z"))
    }

    @Test
    fun blankOrUnreadableTimesGiveNothing() {
        assertEquals("", Dates.relative(""))
        assertEquals("", Dates.relative("yesterday"))
    }
}
