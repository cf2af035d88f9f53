package uk.cynoro.todone.reminders

import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.flow.first
import uk.cynoro.todone.data.Reminder
import uk.cynoro.todone.data.ReminderScheduling
import uk.cynoro.todone.data.Repository

/**
 * Keeps AlarmManager in step with the database, either for one item at a time or for every
 * pending item at once.
 */
class ReminderRescheduler(
    private val repository: Repository,
    private val scheduler: ReminderScheduler,
) {
    /**
     * Replace every reminder on [itemId] with [reminders], tearing down the old alarms and arming
     * the new ones.
     */
    suspend fun setRemindersForItem(
        itemId: Long,
        reminders: List<Reminder>,
        now: Instant = Instant.now(),
        zone: ZoneId = ZoneId.systemDefault(),
    ) {
        // Cancel before replacing: once the rows are replaced, the old ids are gone and their
        // alarms could no longer be found.
        val previous = repository.remindersForItem(itemId).first()
        previous.forEach { scheduler.cancel(it.id) }
        repository.replaceRemindersForItem(itemId, reminders)
        // If the item no longer exists, the old alarms stay cancelled and nothing new is armed.
        val item = repository.itemById(itemId) ?: return
        // Read back the stored rows rather than [reminders], so alarms carry the ids the database
        // holds, which cancel() matches on.
        val persisted = repository.remindersForItem(itemId).first()
        ReminderScheduling.schedulable(item, persisted, now, zone).forEach { scheduler.schedule(it) }
    }

    /** Cancel every existing reminder for [itemId] and re-schedule against current DB state. */
    suspend fun rescheduleItem(
        itemId: Long,
        now: Instant = Instant.now(),
        zone: ZoneId = ZoneId.systemDefault(),
    ) {
        val reminders = repository.remindersForItem(itemId).first()
        reminders.forEach { scheduler.cancel(it.id) }

        val item = repository.itemById(itemId) ?: return
        ReminderScheduling.schedulable(item, reminders, now, zone).forEach { scheduler.schedule(it) }
    }

    /** Drop every alarm previously armed for [itemId]. No-op if no reminders exist. */
    suspend fun cancelItem(itemId: Long) {
        repository.remindersForItem(itemId).first().forEach { scheduler.cancel(it.id) }
    }

    /** Arm the alarms of every pending item with reminders against current DB state. */
    suspend fun rescheduleAll(
        now: Instant = Instant.now(),
        zone: ZoneId = ZoneId.systemDefault(),
    ) {
        // No cancel pass: scheduling a reminder id again replaces its alarm, because the
        // PendingIntent matches.
        val all = repository.allPendingItemsWithReminders().first()
        for (entry in all) {
            ReminderScheduling.schedulable(entry.item, entry.reminders, now, zone)
                .forEach { scheduler.schedule(it) }
        }
    }
}
