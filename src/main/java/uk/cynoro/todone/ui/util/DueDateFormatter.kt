package uk.cynoro.todone.ui.util

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.TextStyle
import java.time.temporal.ChronoUnit
import java.util.Locale

object DueDateFormatter {

    /**
     * Format the due-date chip label for an open task, relative to [today].
     * Labels that are not overdue always include a time component, defaulting to noon
     * when no dueTime has been set.
     */
    fun formatDueLabel(dueDate: LocalDate?, dueTime: LocalTime?, today: LocalDate): String? {
        if (dueDate == null) return null
        // Counts whole calendar days, so the time of day is ignored; a date two days before today
        // gives -2 and "Overdue by 2 days", with no time shown.
        val daysUntil = ChronoUnit.DAYS.between(today, dueDate)
        if (daysUntil < 0L) {
            val n = -daysUntil
            return if (n == 1L) "Overdue by 1 day" else "Overdue by $n days"
        }
        val timeStr = formatFriendlyTime(dueTime ?: LocalTime.NOON)
        val datePart = when (daysUntil) {
            0L -> "Today"
            1L -> "Tomorrow"
            else -> formatDateOnly(dueDate, today)
        }
        return "$datePart, $timeStr"
    }

    /**
     * `Wed 14 May` / `Wed 14 May 2027` — the day-of-week, day-of-month and month
     * abbreviation. `Today` / `Tomorrow` / `Yesterday` collapse to those words.
     * Year is appended only when the date is in a different calendar year to [today].
     */
    fun formatDateOnly(date: LocalDate, today: LocalDate): String {
        val daysUntil = ChronoUnit.DAYS.between(today, date)
        when (daysUntil) {
            0L -> return "Today"
            1L -> return "Tomorrow"
            -1L -> return "Yesterday"
            else -> Unit
        }
        // The locale is fixed to English so the names match the English words used elsewhere in
        // these labels.
        val dow = date.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.ENGLISH)
        val month = date.month.getDisplayName(TextStyle.SHORT, Locale.ENGLISH)
        val base = "$dow ${date.dayOfMonth} $month"
        return if (date.year != today.year) "$base ${date.year}" else base
    }

    /** `Done Wed 14 May` / `Done Yesterday` etc. — completed-at timestamps render the same way as date-only due chips. */
    fun formatDoneLabel(doneAt: Instant, today: LocalDate): String {
        // The completed day depends on the system default zone.
        val date = doneAt.atZone(ZoneId.systemDefault()).toLocalDate()
        return "Done ${formatDateOnly(date, today)}"
    }

    /**
     * `10:30am`, `8am`, `12:30pm`, `2:45pm`, `Midday`, `Midnight`. 12-hour clock with
     * lowercase am/pm; minute omitted when zero; noon and midnight get a word name.
     */
    fun formatFriendlyTime(time: LocalTime): String {
        // Checked before the hour arithmetic, which would otherwise render these as "12pm" and
        // "12am".
        if (time == LocalTime.NOON) return "Midday"
        if (time == LocalTime.MIDNIGHT) return "Midnight"
        // Hours 0 and 12 both map to 12, so 00:30 gives "12:30am" and 13:05 gives "1:05pm".
        val hr = time.hour % 12
        val h = if (hr == 0) 12 else hr
        val suffix = if (time.hour < 12) "am" else "pm"
        return if (time.minute == 0) "$h$suffix"
        else "$h:${time.minute.toString().padStart(2, '0')}$suffix"
    }
}
