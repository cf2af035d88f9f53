/*
 * Robolectric tests of the list screen. They seed the app's repository with seven items covering
 * overdue, today, tomorrow, a later date, no date and done. They then check the section order, the
 * due labels, opening a row, and marking items done with undo and not done. listTexts turns the
 * screen into an ordered list of texts from the first header on. clickInRow reaches a row's own
 * controls by walking up the semantics tree from the row's title. The last test checks
 * DueDateFormatter directly against a fixed reference date.
 */
package uk.cynoro.todone.ui.list

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import uk.cynoro.todone.ComposeUi
import uk.cynoro.todone.TodoneApplication
import uk.cynoro.todone.data.Item
import uk.cynoro.todone.data.Reminder
import uk.cynoro.todone.ui.util.DueDateFormatter

/** Jobs 5, 6, 7 (and the row tap of job 3): the list screen driven from the start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp") // tall enough for the LazyColumn to compose every row
class ListScreenTest {
    /**
     * Read once per test instance. farDate lies past tomorrow, so its label comes from
     * formatDateOnly rather than a day name.
     */
    private val today = LocalDate.now()
    private val farDate = today.plusDays(6)

    /** Launches the app, then stores the items through the app's own repository. */
    private fun launchWithItems() {
        // The app is launched first and the list then picks up the inserted items. The wait covers
        // the first and last rows.
        ComposeUi.launch()
        val repo = (RuntimeEnvironment.getApplication() as TodoneApplication).repository
        val now = Instant.now()
        fun item(title: String, date: LocalDate?, time: LocalTime? = null, doneAt: Instant? = null,
                 createdAt: Instant = now) =
            Item(title = title, dueDate = date, dueTime = time, createdAt = createdAt, doneAt = doneAt)
        runBlocking {
            // Inserted out of display order, so the order on screen comes from the list's sorting.
            repo.insertItem(item("Renew passport", farDate))
            repo.insertItem(item("Water plants", today.plusDays(1)))
            // insertItem returns the new id, which links the two reminders to this item.
            val dentist = repo.insertItem(item("Call dentist", today, LocalTime.of(15, 0)))
            repo.replaceRemindersForItem(dentist, listOf(Reminder(itemId = dentist, offsetMinutes = 10),
                Reminder(itemId = dentist, offsetMinutes = 60)))
            repo.insertItem(item("Read book", null))
            // Done now but created an hour before the others, which decides its place when it
            // returns to "No date".
            repo.insertItem(item("Buy milk", null, doneAt = now, createdAt = now.minusSeconds(3600)))
            repo.insertItem(item("Feed cat", today.plusDays(1), LocalTime.of(11, 0)))
            repo.insertItem(item("Pay rent", today.minusDays(2), LocalTime.of(9, 0)))
        }
        ComposeUi.waitUntil(15_000) { ComposeUi.exists("Pay rent") && ComposeUi.exists("Buy milk") }
    }

    /** The screen's texts without the row controls' descriptions, from the first header on. */
    private fun listTexts(): List<String> {
        val texts = ComposeUi.texts().filter { it != "Mark done" && it != "Mark not done" }
        // Everything before the "Due" header is dropped. If "Due" is missing, indexOf gives -1 and
        // drop throws.
        return texts.drop(texts.indexOf("Due"))
    }

    /** Clicks the control labelled [control] inside the row that shows [title]. */
    private fun clickInRow(title: String, control: String) {
        // Collects all descendants of a node, depth-first.
        fun below(n: SemanticsNode): List<SemanticsNode> = n.children.flatMap { listOf(it) + below(it) }
        // Each ancestor of the title, starting with the title node itself, is searched for a
        // clickable descendant carrying the control's label. The nearest match wins, so a control
        // in another row is not picked, and firstNotNullOf throws if the root is reached with no
        // match.
        val target = generateSequence(ComposeUi.find(title)) { it.parent }.firstNotNullOf { row ->
            below(row).firstOrNull { control in ComposeUi.labels(it) && it.config.contains(SemanticsActions.OnClick) }
        }
        target.config[SemanticsActions.OnClick].action!!.invoke()
        ComposeUi.idle()
    }

    @Test
    fun listShowsSectionsInOrderWithLabelsAndRowOpensItsItem() {
        launchWithItems()
        // Due rows run by date, then by time. A date with no time is shown as Midday.
        val expected = listOf(
            "Due",
            "Pay rent", "Overdue by 2 days",
            "Call dentist", "Today, 3pm", "2 reminders",
            "Feed cat", "Tomorrow, 11am",
            "Water plants", "Tomorrow, Midday",
            "Renew passport", "${DueDateFormatter.formatDateOnly(farDate, today)}, Midday",
            "No date",
            "Read book",
            "Done",
            "Buy milk", "Done Today",
        )
        // Only the leading entries are compared, so any trailing texts are ignored.
        assertEquals(expected, listTexts().take(expected.size))

        ComposeUi.click("Water plants")
        ComposeUi.waitUntil { ComposeUi.exists("Title") }
        // The field's EditableText must match the tapped row, which proves the row opened its own
        // item.
        ComposeUi.waitUntil {
            ComposeUi.holder("Title", SemanticsActions.SetText).config
                .getOrNull(SemanticsProperties.EditableText)?.text == "Water plants"
        }
    }

    @Test
    fun markDoneWithUndoAndMarkNotDone() {
        launchWithItems()
        clickInRow("Call dentist", "Mark done")
        // The snackbar's Undo appears and the row's due label leaves the list once the item is
        // done.
        ComposeUi.waitUntil { ComposeUi.exists("Undo") && "Today, 3pm" !in ComposeUi.texts() }
        val done = listTexts()
        // Newest done first: the item just done sits right under the header.
        assertEquals(listOf("Done", "Call dentist", "Done Today", "Buy milk", "Done Today"),
            done.subList(done.indexOf("Done"), done.indexOf("Done") + 5))

        ComposeUi.click("Undo")
        // Back among the pending rows, reminders kept, snackbar gone.
        ComposeUi.waitUntil {
            val texts = listTexts()
            // Its index must lie before the "No date" header, which places it back in the Due
            // section.
            !ComposeUi.exists("Undo") &&
                texts.indexOf("Call dentist") in 0 until texts.indexOf("No date") &&
                texts.indexOf("Today, 3pm") == texts.indexOf("Call dentist") + 1 &&
                "2 reminders" in texts
        }

        clickInRow("Buy milk", "Mark not done")
        ComposeUi.waitUntil { !ComposeUi.exists("Done Today") }
        val after = listTexts()
        // "No date" goes by creation: Buy milk was created first.
        assertEquals(listOf("No date", "Buy milk", "Read book"),
            after.subList(after.indexOf("No date"), after.indexOf("No date") + 3))
        // Once nothing is done, the Done header is not shown.
        assertEquals(-1, after.indexOf("Done"))
    }

    @Test
    fun dueDateFormatterRules() {
        // A fixed reference date keeps the labels independent of the clock.
        val today = LocalDate.of(2025, 5, 14) // a Wednesday
        val f = DueDateFormatter
        // The overdue count is in calendar days, so 23:00 the day before is one day overdue. A
        // null date gives no label, and a null time shows as Midday.
        assertEquals("Overdue by 1 day", f.formatDueLabel(today.minusDays(1), LocalTime.of(23, 0), today))
        assertEquals("Overdue by 40 days", f.formatDueLabel(today.minusDays(40), null, today))
        assertEquals(null, f.formatDueLabel(null, LocalTime.NOON, today))
        assertEquals("Today, Midnight", f.formatDueLabel(today, LocalTime.MIDNIGHT, today))
        assertEquals("Tomorrow, 10:30am", f.formatDueLabel(today.plusDays(1), LocalTime.of(10, 30), today))
        assertEquals("Fri 16 May, 8am", f.formatDueLabel(today.plusDays(2), LocalTime.of(8, 0), today))
        // Dates past tomorrow show weekday, day and month, and the year is added when it differs
        // from the reference year.
        assertEquals("Thu 1 Jan 2026, Midday", f.formatDueLabel(LocalDate.of(2026, 1, 1), null, today))
        // Hour 0 is shown as 12am and hour 12 as 12pm.
        assertEquals("12:05am", f.formatFriendlyTime(LocalTime.of(0, 5)))
        assertEquals("12:30pm", f.formatFriendlyTime(LocalTime.of(12, 30)))
        assertEquals("Yesterday", f.formatDateOnly(today.minusDays(1), today))
        assertEquals("Tue 31 Dec 2024", f.formatDateOnly(LocalDate.of(2024, 12, 31), today))
        val zone = ZoneId.systemDefault() // formatDoneLabel reads the system zone itself
        // The instant is built in the same zone the formatter reads, so 18:00 the day before maps
        // to Yesterday.
        assertEquals("Done Yesterday",
            f.formatDoneLabel(today.minusDays(1).atTime(18, 0).atZone(zone).toInstant(), today))
    }
}
