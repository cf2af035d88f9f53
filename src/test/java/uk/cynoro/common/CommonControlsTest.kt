/*
 * Robolectric tests for the shared Compose controls: a stack of snackbars, date and time picker
 * buttons, a duration wheel picker and the chart axis helpers. Each UI test mounts its content
 * through show, which builds a fresh ComponentActivity, and then drives it with ComposeUi by
 * label, either through semantics actions or through real MotionEvents. Assertions read every
 * label back in tree order, or compare node tops in root coordinates to check order on screen. The
 * helpers decomposeDuration, rangeFor, MultiDayAxisUtil and MultiDayAxisAlpha are called directly
 * and checked with worked numbers.
 */
package uk.cynoro.common

import android.os.SystemClock
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Locale
import java.util.TimeZone
import kotlin.time.Duration
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uk.cynoro.common.ui.chart.AxisMonthGroup
import uk.cynoro.common.ui.chart.MultiDayAxisAlpha
import uk.cynoro.common.ui.chart.MultiDayAxisUtil
import uk.cynoro.common.ui.components.DatePickerButton
import uk.cynoro.common.ui.components.DurationWheelPicker
import uk.cynoro.common.ui.components.DurationWheelUnit.Days
import uk.cynoro.common.ui.components.DurationWheelUnit.Hours
import uk.cynoro.common.ui.components.DurationWheelUnit.Minutes
import uk.cynoro.common.ui.components.SnackbarStack
import uk.cynoro.common.ui.components.SnackbarStackDirection
import uk.cynoro.common.ui.components.SnackbarStackState
import uk.cynoro.common.ui.components.TimePickerButton
import uk.cynoro.common.ui.components.decomposeDuration
import uk.cynoro.common.ui.components.rangeFor
import uk.cynoro.common.ui.components.rememberSnackbarStackState
import uk.cynoro.common.ui.theme.CynoRoTheme
import uk.cynoro.todone.ComposeUi

@RunWith(RobolectricTestRunner::class)
class CommonControlsTest {
    /**
     * The dispatcher is woken before anything is built because it outlives the previous test, and
     * without the wake nothing recomposes; content is wrapped in CynoRoTheme with a light scheme,
     * and the final idle lets the first composition and layout run.
     */
    private fun show(content: @Composable () -> Unit) {
        ComposeUi.wakeUiDispatcher()
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { CynoRoTheme(lightColorScheme()) { content() } }
        ComposeUi.idle()
    }

    /**
     * Top edge of the last node with this label, in root pixels, so a smaller value is higher on
     * screen; throws AssertionError if no node has the label.
     */
    private fun top(label: String) = ComposeUi.find(label).boundsInRoot.top

    @Test
    fun snackbarStackActionsClearOrderAndTimeout() {
        // Two independent states, so that BottomUp and TopDown order can both be checked in one
        // window.
        val up = SnackbarStackState()
        val down = SnackbarStackState()
        show {
            Column {
                SnackbarStack(up, direction = SnackbarStackDirection.BottomUp)
                SnackbarStack(down, direction = SnackbarStackDirection.TopDown)
            }
        }
        var undone = 0
        up.show("Marked done", "Undo") { undone++ }
        up.show("Other")
        // Lets the rows compose and lay out before Undo is looked up by label.
        ComposeUi.idle(200)
        ComposeUi.click("Undo")
        assertEquals(1, undone)
        // texts lists every label on screen, so Other being the only entry shows that both the
        // Undo row and its action label are gone.
        assertEquals(listOf("Other"), ComposeUi.texts())
        // clear removes every row at once instead of waiting for the timeouts.
        up.clear()
        ComposeUi.idle(200)
        assertEquals(emptyList<String>(), ComposeUi.texts())

        // The rows' delay() runs in real time (kotlinx's DefaultExecutor; the Compose dispatcher
        // is no Delay), so the timeout is checked against the wall clock.
        val shownAt = System.nanoTime()
        // Sleeps until ms milliseconds after shownAt on the monotonic clock, and returns at once
        // through maxOf(0, …) if that moment has passed; for example, a 1,000 ms target with 350
        // ms already gone sleeps 650 ms.
        fun sleepUntil(ms: Long) = Thread.sleep(maxOf(0, ms - (System.nanoTime() - shownAt) / 1_000_000))
        listOf("u1", "u2", "u3").forEach { up.show(it) }
        listOf("d1", "d2", "d3").forEach { down.show(it) }
        ComposeUi.idle(200)
        // Tops grow downward in root coordinates, so u3 < u2 < u1 means the newest row sits
        // highest.
        assertTrue("BottomUp: newest on top", top("u3") < top("u2") && top("u2") < top("u1"))
        assertTrue("TopDown: oldest on top", top("d1") < top("d2") && top("d2") < top("d3"))
        // One second after showing, no row has reached its timeout, so all six must still be
        // listed.
        sleepUntil(1_000)
        ComposeUi.idle(100)
        // The BottomUp stack comes first in tree order, newest first, then the TopDown stack,
        // oldest first.
        assertEquals(listOf("u3", "u2", "u1", "d1", "d2", "d3"), ComposeUi.texts())
        // Three rows share the 6,000 ms base: 2,000 ms each. The looper sleeps past it so that
        // all six timers fire before the next frame, as they do together on a device.
        Thread.sleep(2_300)
        ComposeUi.idle(200)
        // Both stacks are empty once their shared timeout has passed.
        assertEquals(emptyList<String>(), ComposeUi.texts())
    }

    @Test
    fun readmeSnackbarExampleShowsOnTap() {
        var opened = 0
        // The action handler only counts calls, so the test can check that one tap runs it exactly
        // once.
        fun openBackup() { opened++ }
        show {
            Column {
                // README.md, "The shared library", as written there
                val snackbars = rememberSnackbarStackState()
                SnackbarStack(snackbars, direction = SnackbarStackDirection.TopDown)
                Button(onClick = { snackbars.show("Backup saved", actionLabel = "Open") { openBackup() } }) { Text("Back up") }

                var snooze by remember { mutableStateOf(90.minutes) }
                DurationWheelPicker(value = snooze, onValueChange = { snooze = it }, minDuration = 5.minutes)
            }
        }
        // Moving the Minutes wheel from 30 (90 minutes shows as 1 h 30 m) changes snooze and
        // recomposes the Column before the button is used; the snackbar stack must still start
        // empty afterwards.
        dragWheel("Minutes", 30, 1) // a recomposition
        assertFalse(ComposeUi.exists("Backup saved"))
        // touch sends a real down and up pair at the button's center instead of invoking OnClick.
        ComposeUi.touch("Back up")
        // Exactly one row, so one tap shows one snackbar.
        assertEquals(1, ComposeUi.findAll("Backup saved").size)
        // Tapping the action label must run openBackup once and dismiss its row.
        ComposeUi.touch("Open")
        assertEquals(1, opened)
        assertFalse(ComposeUi.exists("Backup saved"))
    }

    /** On a landscape phone and a small screen, the overlays' OK is reached by touch. */
    @Test
    fun dateAndTimeButtonsConfirmByTouchOnShortScreens() {
        // The start values and the expected epoch values are all worked out in the system zone, so
        // the assertions hold in any zone the JVM runs in.
        val zone = ZoneId.systemDefault()
        for (qualifiers in listOf("w731dp-h411dp-land", "w320dp-h470dp")) {
            // Qualifiers are set before show, so each new activity is built with that screen size.
            RuntimeEnvironment.setQualifiers(qualifiers)
            // Both values start at 09:00 local on the same day, as epoch milliseconds, which is
            // the form the buttons read and write.
            var date by mutableStateOf(LocalDateTime.of(2026, 5, 14, 9, 0).atZone(zone).toInstant().toEpochMilli())
            var time by mutableStateOf(date)
            show {
                Column {
                    DatePickerButton(date, { date = it })
                    TimePickerButton(time, { time = it })
                }
            }
            ComposeUi.touch("Thu, May 14")
            ComposeUi.touch("Switch to selecting a year")
            ComposeUi.touch("Navigate to year 2027")
            ComposeUi.touch("Thursday, May 20, 2027")
            ComposeUi.touch("OK")
            // The picked date is the chosen day at local midnight, so the earlier 09:00 time of
            // day is not kept.
            assertEquals(LocalDate.of(2027, 5, 20).atStartOfDay(zone).toInstant().toEpochMilli(), date)
            assertTrue(ComposeUi.exists("Thu, May 20"))

            // The time picker is opened from the button's own label, 09:00.
            ComposeUi.touch("09:00")
            ComposeUi.touch("14 hours")
            // The minute choice is not shown right after the hour is picked, so waitUntil idles
            // until it appears.
            ComposeUi.waitUntil { ComposeUi.exists("30 minutes") }
            ComposeUi.touch("30 minutes")
            ComposeUi.touch("OK")
            // The time keeps its own original day and changes only hour and minute; the date state
            // moved separately.
            assertEquals(LocalDateTime.of(2026, 5, 14, 14, 30).atZone(zone).toInstant().toEpochMilli(), time)
            assertTrue(ComposeUi.exists("14:30"))
        }
    }

    /** Drags [unit]'s wheel slowly from its [current] value by [steps] items (up: higher) and lets it settle. */
    private fun dragWheel(unit: String, current: Int, steps: Int) {
        // x is the horizontal center of the wheel's unit heading; among all nodes showing a
        // number, at picks the one nearest that column, so digits on the other wheels are ignored.
        val x = ComposeUi.find(unit).boundsInRoot.center.x
        fun at(v: Int) = ComposeUi.findAll("$v").map { it.boundsInRoot.center }.minBy { Math.abs(it.x - x) }
        val start = at(current)
        // Moving the finger by start.y minus the y of current + 1 brings current + 1 to where
        // current was, so dy moves steps items, and a negative steps reverses the drag; for
        // example, a 40 px pitch with steps -2 gives dy = -80.
        val dy = (start.y - at(current + 1).y) * steps
        // single expects exactly one Compose root, so no dialog or sheet may be open during a
        // drag.
        val view = ComposeUi.roots().single().view
        // Every event carries this same down time, which marks them as one gesture.
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, y: Float) {
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, start.x, y, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
            ComposeUi.idle(20)
        }
        send(MotionEvent.ACTION_DOWN, start.y)
        // Ten moves of a tenth of dy each, with 20 ms idled after every event, make the drag slow.
        for (i in 1..10) send(MotionEvent.ACTION_MOVE, start.y + dy * i / 10)
        // A 200 ms hold at the end before lifting, and then 2,000 ms for the wheel to settle on an
        // item.
        ComposeUi.idle(200)
        send(MotionEvent.ACTION_UP, start.y + dy)
        ComposeUi.idle(2_000)
    }

    @Test
    fun durationWheelPickerComposesAndClamps() {
        // The start value is 15 minutes above the minimum, so a step down on the Hours wheel
        // crosses it but a step up does not.
        var value by mutableStateOf(1.days + 2.hours + 30.minutes)
        val handed = mutableListOf<Duration>()
        val minimum = 1.days + 2.hours + 15.minutes
        // handed records every value passed to onValueChange, and each one is fed back, so the
        // next drag starts from the new state.
        show { DurationWheelPicker(value, { handed += it; value = it }, minDuration = minimum) }
        // The only non-numeric labels are the unit headings, in order, so the picker shows one
        // wheel per unit.
        assertEquals(listOf("Days", "Hours", "Minutes"), ComposeUi.texts().filter { it.toIntOrNull() == null })

        dragWheel("Hours", 2, 1) // one item up: 2h -> 3h, the other wheels kept
        dragWheel("Hours", 3, -2) // two items down: 1d 1h 30m is below the minimum
        // Exactly two callbacks: 1d 3h 30m from the first drag, then the minimum itself, because
        // 1d 1h 30m lies below it.
        assertEquals(listOf(1.days + 3.hours + 30.minutes, minimum), handed)
    }

    @Test
    fun durationRules() {
        val dhm = listOf(Days, Hours, Minutes)
        // Seconds below the smallest unit are dropped: 1d 2h 30m 45s gives [1, 2, 30].
        assertEquals(listOf(1, 2, 30), decomposeDuration(1.days + 2.hours + 30.minutes + 45.seconds, dhm))
        // 400 days is capped at 365 with the smaller units zeroed, which matches the top of the
        // Days range below.
        assertEquals(listOf(365, 0, 0), decomposeDuration(400.days, dhm))
        // The first unit's range includes 365; the smaller units are bounded by their size, 24
        // hours and 60 minutes.
        assertEquals(listOf(0..365, 0 until 24, 0 until 60), dhm.indices.map { rangeFor(dhm, it) })
    }

    @Test
    fun chartAxisHelpers() {
        // monthGroups runs with the default zone set to the zone that day() uses, so each
        // timestamp falls on its intended calendar day; the finally block restores the old default
        // for later tests.
        val saved = TimeZone.getDefault()
        val zone = TimeZone.getTimeZone("Pacific/Auckland")
        TimeZone.setDefault(zone)
        try {
            fun day(y: Int, m: Int, d: Int) = java.time.LocalDate.of(y, m, d).atStartOfDay(zone.toZoneId()).toInstant().toEpochMilli()
            // The list is not sorted: two January days, then February, then a jump back to January
            // and on to the next year.
            val days = listOf(day(2025, 1, 30), day(2025, 1, 31), day(2025, 2, 1), day(2025, 1, 15), day(2026, 1, 15))
            // A group covers a run of adjacent entries in the same month, given by first and last
            // index, so the January label appears twice because February splits the run.
            assertEquals(
                listOf(AxisMonthGroup("Jan 25", 0, 1), AxisMonthGroup("Feb 25", 2, 2), AxisMonthGroup("Jan 25", 3, 3), AxisMonthGroup("Jan 26", 4, 4)),
                MultiDayAxisUtil.monthGroups(days, Locale.UK),
            )
            // Empty input gives no groups.
            assertEquals(emptyList<AxisMonthGroup>(), MultiDayAxisUtil.monthGroups(emptyList(), Locale.UK))
        } finally {
            TimeZone.setDefault(saved)
        }
        // dayAlpha is 1 up to 15 and 0 from 30 on, and 22.5, halfway between, gives 0.5.
        assertEquals(listOf(1f, 1f, 0.5f, 0f, 0f), listOf(10f, 15f, 22.5f, 30f, 40f).map { MultiDayAxisAlpha.compute(it).dayAlpha })
        // At that same width, month labels are at full alpha.
        assertEquals(1f, MultiDayAxisAlpha.compute(22.5f).monthAlpha)
        // With 10 per item, indices 3 to 5 span three items from 30 to 60, so the center is 30 + 3
        // × 10 / 2 = 45.
        assertEquals(45f, AxisMonthGroup("x", 3, 5).centerX(10f))
    }
}
