/*
 * These tests cover the data layer: the pure reminder-time calculation in ReminderScheduling, the
 * done-item retention sweep and settings in the application's repository, and a UI round trip
 * through MainActivity that must persist an item. Repository tests take the Robolectric
 * Application only after ComposeUi.resetData, so each starts on a fresh database and settings
 * store. Reminder times are worked out in a fixed zone across a clock change, with the expected
 * instants written in UTC. The UI test reads which section an item is in from the flat label list
 * through sectionOf.
 */
package uk.cynoro.todone.data

import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uk.cynoro.todone.ComposeUi
import uk.cynoro.todone.MainActivity
import uk.cynoro.todone.TodoneApplication
import uk.cynoro.todone.data.ReminderScheduling.ScheduledReminder

@RunWith(RobolectricTestRunner::class)
class DataTest {
    /**
     * A fixed zone, so the results do not depend on the machine's default.
     */
    private val london = ZoneId.of("Europe/London")

    @Test
    fun schedulableFiresAtDueTimeLessOffsetInZoneAndDropsWhatCannotFire() {
        // London goes from GMT to BST at 01:00 UTC on 30 March 2025; offsets count real minutes.
        val item = Item(id = 7, title = "t", dueDate = LocalDate.of(2025, 3, 30), dueTime = LocalTime.of(9, 0),
            createdAt = Instant.EPOCH)
        // Offsets of one day, one hour and zero, each counted in minutes before the due moment.
        val reminders = listOf(
            Reminder(id = 1, itemId = 7, offsetMinutes = 1440),
            Reminder(id = 2, itemId = 7, offsetMinutes = 60),
            Reminder(id = 3, itemId = 7, offsetMinutes = 0),
        )
        // The due moment is 09:00 BST, which is 08:00 UTC; 1,440 real minutes earlier is 08:00 UTC
        // the day before, which is not after now, so reminder 1 is dropped.
        val now = Instant.parse("2025-03-29T08:00:00Z") // exactly reminder 1's fire time: not after now
        // Reminder 2 is 08:00 UTC less 60 minutes, which gives 07:00 UTC; reminder 3 fires at the
        // due moment itself.
        assertEquals(
            listOf(
                ScheduledReminder(2, 7, Instant.parse("2025-03-30T07:00:00Z").toEpochMilli()),
                ScheduledReminder(3, 7, Instant.parse("2025-03-30T08:00:00Z").toEpochMilli()),
            ),
            ReminderScheduling.schedulable(item, reminders, now, london),
        )
        // One second earlier, the same fire time is after now and is kept.
        assertEquals(
            listOf(ScheduledReminder(1, 7, Instant.parse("2025-03-29T08:00:00Z").toEpochMilli())),
            ReminderScheduling.schedulable(item, reminders.take(1), now.minusSeconds(1), london),
        )
        // No time: noon local (BST, 11:00 UTC) less the offset.
        val noTime = item.copy(dueDate = LocalDate.of(2025, 7, 1), dueTime = null)
        assertEquals(
            listOf(ScheduledReminder(2, 7, Instant.parse("2025-07-01T10:00:00Z").toEpochMilli())),
            ReminderScheduling.schedulable(noTime, reminders.subList(1, 2), now, london),
        )
        // A done item yields nothing, whatever reminders it has.
        assertEquals(emptyList<ScheduledReminder>(),
            ReminderScheduling.schedulable(item.copy(doneAt = now), reminders, now, london))
        // Without a due date there is no moment to count back from, so nothing is scheduled.
        assertEquals(emptyList<ScheduledReminder>(),
            ReminderScheduling.schedulable(item.copy(dueDate = null), reminders, now, london))
    }

    @Test
    fun sweepKeepsNewestCountOrRecentDaysAndDeletesTheRestWithReminders() = runBlocking {
        // Each setting is written, then read back through its flow, before any sweep runs.
        val repository = freshApp().repository
        repository.setDoneRetentionCount(1)
        repository.setDoneRetentionDays(5)
        repository.setDefaultReminderOffsetsMinutes(listOf(60, 10080))
        assertEquals(1, repository.doneRetentionCount.first())
        assertEquals(5, repository.doneRetentionDays.first())
        assertEquals(listOf(60, 10080), repository.defaultReminderOffsetsMinutes.first())

        val now = Instant.parse("2025-06-10T12:00:00Z")
        // Every item is created 30 days before now and gets a 60-minute reminder, so the sweep's
        // reminder deletion can be checked; a null doneDaysAgo makes a pending item.
        suspend fun add(doneDaysAgo: Long?): Long {
            val id = repository.insertItem(Item(title = "d$doneDaysAgo", createdAt = now.minus(Duration.ofDays(30)),
                doneAt = doneDaysAgo?.let { now.minus(Duration.ofDays(it)) }))
            repository.replaceRemindersForItem(id, listOf(Reminder(itemId = id, offsetMinutes = 60)))
            return id
        }
        val pending = add(null)
        // Keys are days since done, mapped to item ids, in insertion order 1, 2, 4, 6, 8.
        val done = listOf(1L, 2L, 4L, 6L, 8L).associateWith { add(it) }

        // Count 1, days 5: the 2- and 4-day-old items stay by days alone; 6 and 8 go.
        repository.sweepDoneRetention(now)
        // doneItems lists the 1-, 2- and 4-day-old ids in that order, newest done first.
        assertEquals(done.filterKeys { it < 5 }.values.toList(), repository.doneItems().first().map { it.id })
        // Swept items lose their reminders as well.
        assertEquals(emptyList<Reminder>(), repository.remindersForItem(done.getValue(6)).first())
        assertEquals(emptyList<Reminder>(), repository.remindersForItem(done.getValue(8)).first())
        // A kept item keeps its single reminder.
        assertEquals(1, repository.remindersForItem(done.getValue(4)).first().size)

        // Count 2, days 1: the 2-day-old item stays by count alone; the 4-day-old one goes.
        repository.setDoneRetentionCount(2)
        repository.setDoneRetentionDays(1)
        repository.sweepDoneRetention(now)
        // Only the 1- and 2-day-old items remain: they are the two newest.
        assertEquals(listOf(done[1], done[2]), repository.doneItems().first().map { it.id })
        // The pending item is never swept, whatever its age.
        assertEquals(listOf(pending), repository.allPendingItemsWithReminders().first().map { it.item.id })
    }

    @Test
    fun addedItemPersistsInNewActivityAndMovesBetweenSections() {
        // launch resets the data, so the list starts empty.
        val first = ComposeUi.launch()
        ComposeUi.click("Add")
        ComposeUi.waitUntil { ComposeUi.exists("Save") }
        // The list later shows Buy milk, so the spaces around the typed title are trimmed on save.
        ComposeUi.type("Title", "  Buy milk ")
        ComposeUi.click("Save")
        // Waits for the editor to close as well as for the row to appear.
        ComposeUi.waitUntil { ComposeUi.exists("Buy milk") && !ComposeUi.exists("Save") }
        first.pause().stop().destroy()
        // With the activity destroyed, its window no longer shows the row.
        assertTrue(!ComposeUi.exists("Buy milk"))

        // A second activity in the same test, with no reset in between, must read the item back
        // from storage.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        ComposeUi.waitUntil { ComposeUi.exists("Buy milk") }
        assertEquals("No date", sectionOf("Buy milk"))
        ComposeUi.click("Mark done")
        ComposeUi.waitUntil { sectionOf("Buy milk") == "Done" }
        ComposeUi.click("Mark not done")
        ComposeUi.waitUntil { sectionOf("Buy milk") == "No date" && !ComposeUi.exists("Mark not done") }
    }

    /** The section header last shown above [title]. */
    private fun sectionOf(title: String): String? {
        val texts = ComposeUi.texts()
        // An indexOf of -1 means the title is not shown, so the result is null.
        val at = texts.indexOf(title).takeIf { it >= 0 } ?: return null
        // The header is the nearest earlier label that is one of the three section names, or null
        // if none comes before.
        return texts.take(at).lastOrNull { it in setOf("Due", "No date", "Done") }
    }

    /** The test's Application on a fresh database and settings store. */
    private fun freshApp(): TodoneApplication {
        ComposeUi.resetData()
        // The same Application that Robolectric created for the test, used only after the reset.
        return RuntimeEnvironment.getApplication() as TodoneApplication
    }
}
