package uk.cynoro.todone.data

import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId

/** Works out when an item's reminders should fire. */
object ReminderScheduling {
    /** An alarm to arm for reminder [reminderId] of item [itemId] at [fireAtEpochMs]. */
    data class ScheduledReminder(val reminderId: Long, val itemId: Long, val fireAtEpochMs: Long)

    /**
     * The reminders of [item] still to fire after [now]. Each fires [Reminder.offsetMinutes]
     * before the due date at the due time (noon when there is none) in [zone]. A done item or
     * one without a due date has none.
     */
    fun schedulable(
        item: Item,
        reminders: List<Reminder>,
        now: Instant,
        zone: ZoneId,
    ): List<ScheduledReminder> {
        if (item.doneAt != null) return emptyList()
        val dueDate = item.dueDate ?: return emptyList()
        // A ZonedDateTime resolves DST gaps and overlaps, and minusMinutes counts real minutes.
        val due = dueDate.atTime(item.dueTime ?: LocalTime.NOON).atZone(zone)
        return reminders.mapNotNull { reminder ->
            val fire = due.minusMinutes(reminder.offsetMinutes.toLong()).toInstant()
            if (fire.isAfter(now)) ScheduledReminder(reminder.id, item.id, fire.toEpochMilli()) else null
        }
    }
}
