/*
 * Robolectric UI tests for the item edit sheet, driven through the ComposeUi helpers that find
 * nodes by label, click, type and wait. The first test adds an item with a picked date, time and
 * reminder. It reopens the item, clears the date and checks the stored result through the app's
 * repository. The second test covers the delete confirmation. The third test pins the time zone
 * and checks how day offsets and relative labels are counted. Each step waits for the expected
 * screen state before asserting on it.
 */
package uk.cynoro.todone.ui.edit

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.ui.semantics.SemanticsProperties
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import uk.cynoro.common.ui.components.dayOffsetFromNow
import uk.cynoro.common.ui.components.relativeDateLabel
import uk.cynoro.todone.ComposeUi
import uk.cynoro.todone.TodoneApplication

@RunWith(RobolectricTestRunner::class)
class EditItemSheetTest {
    /**
     * Reads the Selected flag from the node that ComposeUi.holder returns for the label, so it
     * works for chips whose text sits in a child node.
     */
    private fun selected(label: String) =
        ComposeUi.holder(label, SemanticsProperties.Selected).config[SemanticsProperties.Selected]

    /**
     * The cast gives tests access to the app's repository for checks on stored data.
     */
    private fun launch(): TodoneApplication = ComposeUi.launch().get().application as TodoneApplication

    @Test
    fun addWithPickedDateTimeAndReminderThenReopenAndClearDate() {
        val app = launch()
        ComposeUi.click("Add")
        // The sheet opens with the reminder chip that Settings marks as default already selected.
        ComposeUi.waitUntil { ComposeUi.exists("Save") && selected("1 day before") } // Settings default
        assertFalse(ComposeUi.isEnabled("Save"))
        assertFalse(ComposeUi.exists("Delete item"))
        // Reminder chips are relative to the due date, so they stay disabled until a date is set.
        assertFalse(ComposeUi.isEnabled("1 hour before")) // no date yet
        // A title of only spaces keeps Save disabled. The title saved from the next line is read
        // back as "Buy milk", so the title is trimmed.
        ComposeUi.type("Title", "   ")
        assertFalse(ComposeUi.isEnabled("Save"))
        ComposeUi.type("Title", "  Buy milk ")
        assertTrue(ComposeUi.isEnabled("Save"))

        ComposeUi.click("Today") // the date button
        // The picker opens on the current month, so when tomorrow falls in the next month it has
        // to page forward before the day cell exists. The cell is found by its full-date label in
        // the default locale.
        val tomorrow = LocalDate.now().plusDays(1)
        if (tomorrow.month != LocalDate.now().month) ComposeUi.click("Change to next month")
        ComposeUi.idle(1000)
        ComposeUi.touch(tomorrow.format(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.getDefault())))
        ComposeUi.touch("OK")
        // The "Due date" text disappearing means the picker dialog has closed.
        ComposeUi.waitUntil { ComposeUi.exists("Tomorrow") && !ComposeUi.exists("Due date") }

        // After 14 hours is picked, the dialog swaps to a minutes list. The wait checks that the
        // minute labels are shown and the hour labels are gone before 30 is chosen.
        ComposeUi.click("12:00") // the time button, noon without a time
        ComposeUi.touch("14 hours")
        ComposeUi.waitUntil { ComposeUi.exists("30 minutes") && !ComposeUi.exists("23 hours") }
        ComposeUi.touch("30 minutes")
        ComposeUi.touch("OK")
        ComposeUi.waitUntil { ComposeUi.exists("14:30") }

        // This deselects the default chip and selects another, so exactly one reminder is saved
        // and the row reads "1 reminder".
        ComposeUi.click("1 day before")
        ComposeUi.click("3 hours before")
        ComposeUi.click("Save")
        ComposeUi.waitUntil { !ComposeUi.exists("Save") && ComposeUi.exists("Buy milk") }
        assertTrue(ComposeUi.exists("Tomorrow, 2:30pm") && ComposeUi.exists("1 reminder"))

        ComposeUi.click("Buy milk")
        // Reopening shows the item's stored reminder rather than the Settings default.
        ComposeUi.waitUntil { ComposeUi.exists("Save") && selected("3 hours before") }
        assertTrue(ComposeUi.exists("Tomorrow") && ComposeUi.exists("14:30"))
        assertFalse(selected("1 day before"))
        assertTrue(SemanticsProperties.EditableText in ComposeUi.find("Buy milk").config)

        // Clearing the date also drops the time and disables the reminder chips. After saving, the
        // item's reminders are gone from the repository as well.
        ComposeUi.click("Clear date")
        assertTrue(ComposeUi.exists("No date"))
        assertFalse(ComposeUi.exists("14:30"))
        assertFalse(ComposeUi.isEnabled("3 hours before"))
        ComposeUi.click("Save")
        ComposeUi.waitUntil { !ComposeUi.exists("Save") && !ComposeUi.exists("1 reminder") }
        assertFalse(ComposeUi.exists("Tomorrow, 2:30pm"))
        // single() fails unless exactly one pending item exists.
        val item = runBlocking { app.repository.allPendingItemsWithReminders().first() }.single().item
        assertEquals("Buy milk", item.title)
        assertNull(item.dueDate)
        assertNull(item.dueTime)
        assertTrue(runBlocking { app.repository.remindersForItem(item.id).first() }.isEmpty())
    }

    @Test
    fun deleteAsksAndCancelKeepsTheItem() {
        launch()
        ComposeUi.click("Add")
        ComposeUi.waitUntil { ComposeUi.exists("Save") }
        ComposeUi.type("Title", "Call Bob")
        ComposeUi.click("Save")
        ComposeUi.waitUntil { !ComposeUi.exists("Save") && ComposeUi.exists("Call Bob") }
        ComposeUi.click("Call Bob")
        ComposeUi.waitUntil { ComposeUi.exists("Delete item") }
        ComposeUi.click("Delete item")
        // The first Delete only opens a confirmation dialog. Cancel closes it and keeps the item,
        // and only the dialog's Delete removes it and closes the sheet.
        assertTrue(ComposeUi.exists("Delete this item?") && ComposeUi.exists("This cannot be undone."))
        ComposeUi.click("Cancel")
        assertFalse(ComposeUi.exists("Delete this item?"))
        ComposeUi.click("Delete item")
        ComposeUi.click("Delete")
        ComposeUi.waitUntil { !ComposeUi.exists("Call Bob") }
        assertFalse(ComposeUi.exists("Save"))
    }

    @Test
    fun relativeDayLabelsCountCalendarDaysAcrossDaylightSaving() {
        // The default zone is process-wide, so it is restored in finally to keep other tests
        // unaffected.
        val saved = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"))
        try {
            fun ms(text: String) = LocalDateTime.parse(text).atZone(ZoneId.of("Europe/London")).toInstant().toEpochMilli()
            // 23- and 25-hour days (clocks change 30 Mar and 26 Oct 2025); the time of day is ignored.
            assertEquals(1, dayOffsetFromNow(ms("2025-03-31T08:00"), ms("2025-03-30T20:00")))
            // The arguments are (target, now). These two times are 15 hours apart across a 25-hour
            // day, yet the result is one calendar day back.
            assertEquals(-1, dayOffsetFromNow(ms("2025-10-26T10:00"), ms("2025-10-27T01:00")))
            assertEquals(0, dayOffsetFromNow(ms("2025-06-01T23:59"), ms("2025-06-01T00:01")))
            // Two hours apart across midnight still counts as one day back.
            assertEquals(-1, dayOffsetFromNow(ms("2025-06-01T23:00"), ms("2025-06-02T01:00")))

            // A bare ComponentActivity hosts only the label composable, apart from the app's
            // screens.
            val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            activity.setContent {
                Column {
                    for (days in -1L..2L) {
                        val at = ZonedDateTime.now().plusDays(days).toInstant().toEpochMilli()
                        // Offsets -1 to 2 give the three named days. The fourth falls back to the
                        // given format, whose pattern matches LocalDate.toString.
                        Text(relativeDateLabel(at, SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)))
                    }
                }
            }
            ComposeUi.idle()
            val inTwoDays = LocalDate.now().plusDays(2).toString()
            assertEquals(listOf("Yesterday", "Today", "Tomorrow", inTwoDays), ComposeUi.texts())
        } finally {
            TimeZone.setDefault(saved)
        }
    }
}
