/*
 * These tests cover reminders end to end on Robolectric: saving an item through the repository and
 * reminderRescheduler must arm exact RTC_WAKEUP alarms in ShadowAlarmManager, and firing one runs
 * ReminderAlarmReceiver, which posts to the shadow NotificationManager. Marking done, deleting,
 * boot and past offsets are checked against the alarm list. Every test runs in a fixed non-UTC
 * default zone, with tomorrow taken in that zone. The permissions are granted through grantBoth
 * before launch, except in the banner test, which checks that the app asks for both and hides its
 * banner once they are granted.
 */
package uk.cynoro.todone.reminders

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowBroadcastPendingResult
import uk.cynoro.todone.ComposeUi
import uk.cynoro.todone.TodoneApplication
import uk.cynoro.todone.data.Item
import uk.cynoro.todone.data.Reminder
import uk.cynoro.todone.ui.util.REMINDER_PRESETS

@RunWith(RobolectricTestRunner::class)
class RemindersTest {
    /**
     * These are getters, so each read sees the current test's Application and its shadows.
     */
    private val app get() = RuntimeEnvironment.getApplication() as TodoneApplication
    private val am get() = app.getSystemService(AlarmManager::class.java)!!
    private val alarms get() = shadowOf(am)
    private val posted get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    /**
     * The minute offset of the preset labelled 1 hour before; single fails unless exactly one
     * preset has that label.
     */
    private val hourBefore = REMINDER_PRESETS.single { it.second == "1 hour before" }.first
    private lateinit var tomorrow: LocalDate

    @Before
    fun setUp() {
        // A fixed non-UTC zone; ShadowAlarmManager's resetter restores the default.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kathmandu"))
        // Computed after the zone change, so tomorrow follows that zone's calendar.
        tomorrow = LocalDate.now().plusDays(1)
    }

    private fun grantBoth() {
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        // Together with the notification grant, this lets the app both post and arm exact alarms.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
    }

    /** Saves an item as EditItemViewModel.save does: insert, then set its reminders. */
    private fun save(title: String, hour: Int, due: LocalDate = tomorrow, offsets: List<Int> = listOf(hourBefore),
                     now: Instant = Instant.now()) = runBlocking {
        app.repository.insertItem(Item(title = title, dueDate = due, dueTime = LocalTime.of(hour, 0), createdAt = now)).also { id ->
            app.reminderRescheduler.setRemindersForItem(id, offsets.map { Reminder(itemId = id, offsetMinutes = it) }, now)
        }
    }

    /**
     * A local wall-clock time in the default zone, as epoch milliseconds, the same form as
     * triggerAtMs.
     */
    private fun epochMs(date: LocalDate, h: Int, m: Int = 0) = date.atTime(h, m).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    /** Fires [alarm] and waits until the receiver's async work has finished. */
    private fun fireAndWait(alarm: ShadowAlarmManager.ScheduledAlarm) {
        alarms.fireAlarm(alarm)
        ComposeUi.idle()
        // Exactly one registered ReminderAlarmReceiver is expected.
        val receiver = shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.single { it is ReminderAlarmReceiver }
        // The future of the receiver's pending result completes when its async work ends; waiting
        // up to five seconds means any notification has been posted before assertions run.
        Shadow.extract<ShadowBroadcastPendingResult>(shadowOf(receiver).originalPendingResult).future.get(5, TimeUnit.SECONDS)
    }

    @Test
    fun savedReminderArmsExactAlarmAndFiringPostsNotification() {
        grantBoth()
        ComposeUi.launch()
        save("Dentist", 9)
        // The 1 reminder label shows that the row has read back its saved reminder.
        ComposeUi.waitUntil { ComposeUi.exists("Dentist") && ComposeUi.exists("1 reminder") }
        val alarm = alarms.scheduledAlarms.single()
        // 09:00 tomorrow less one hour.
        assertEquals(epochMs(tomorrow, 8), alarm.triggerAtMs)
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        // WINDOW_EXACT marks an exact alarm rather than a windowed one.
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.windowLengthMs)

        fireAndWait(alarm)
        val notification = posted.single()
        assertEquals("Dentist", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("reminders", notification.channelId)
    }

    @Test
    fun markingDoneOrDeletingCancelsTheItemsAlarm() {
        grantBoth()
        ComposeUi.launch()
        save("Dentist", 9)
        save("Call mum", 10)
        ComposeUi.waitUntil { ComposeUi.exists("Dentist") && ComposeUi.exists("Call mum") }

        // Both rows have a Mark done node, so the one whose parent also holds the Dentist label is
        // picked and its OnClick is invoked directly.
        ComposeUi.findAll("Mark done").single { box -> box.parent!!.children.any { "Dentist" in ComposeUi.labels(it) } }
            .config[SemanticsActions.OnClick].action!!.invoke()
        ComposeUi.waitUntil { alarms.scheduledAlarms.size == 1 }
        // The remaining alarm is Call mum's 10:00 less one hour.
        assertEquals(epochMs(tomorrow, 9), alarms.scheduledAlarms.single().triggerAtMs)

        ComposeUi.click("Call mum")
        ComposeUi.waitUntil { ComposeUi.exists("Delete item") }
        ComposeUi.click("Delete item")
        ComposeUi.waitUntil { ComposeUi.exists("Delete this item?") }
        ComposeUi.click("Delete")
        // Deleting the item must remove both its alarm and its row.
        ComposeUi.waitUntil { alarms.scheduledAlarms.isEmpty() && !ComposeUi.exists("Call mum") }
    }

    @Test
    fun bootBroadcastRearmsPendingReminders() {
        grantBoth()
        ComposeUi.launch()
        save("Dentist", 9)
        // Cancelling through AlarmManager empties the shadow's list, as a reboot would.
        alarms.scheduledAlarms.forEach { am.cancel(it.operation!!) }
        assertEquals(0, alarms.scheduledAlarms.size)

        // The re-arming runs asynchronously, so waitUntil polls the alarm list.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        ComposeUi.waitUntil { alarms.scheduledAlarms.isNotEmpty() }
        // The same trigger time as the first arming, 08:00 tomorrow.
        assertEquals(listOf(epochMs(tomorrow, 8)), alarms.scheduledAlarms.map { it.triggerAtMs })
    }

    @Test
    fun bannerAsksForBothPermissionsAndGoesOnceAllowed() {
        // No permissions are granted here, so the banner is shown.
        val controller = ComposeUi.launch()
        val activity = shadowOf(controller.get())
        // Captured before the tap, so assertNotSame proves that the tap made a new request.
        val atStart = activity.lastRequestedPermission
        ComposeUi.click("Allow notifications")
        val asked = activity.lastRequestedPermission
        assertNotSame(atStart, asked)
        assertArrayEquals(arrayOf(POST_NOTIFICATIONS), asked.requestedPermissions)

        ComposeUi.click("Allow reminders to go off on time")
        // nextStartedActivity takes the intent that the second banner action started.
        val started = activity.nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, started.action)
        assertEquals("package:${app.packageName}", started.dataString)

        grantBoth()
        // The banner is gone after the activity is resumed with both grants in place.
        controller.pause().resume()
        ComposeUi.idle()
        assertFalse(ComposeUi.exists("Todone cannot remind you yet"))
    }

    @Test
    fun doneOrDeletedItemsPostNothingAndPastRemindersArmNothing() {
        grantBoth()
        ComposeUi.launch()
        val done = save("Done one", 9)
        val deleted = save("Deleted one", 10)
        // Changed directly in the repository without the rescheduler, so both alarms stay armed.
        runBlocking {
            app.repository.markItemDone(done)
            app.repository.deleteItem(app.repository.itemById(deleted)!!)
        }
        // Their alarms were left armed, as if they went off while the item was being changed.
        alarms.scheduledAlarms.also { assertEquals(2, it.size) }.forEach { fireAndWait(it) }
        // Firing alarms for done or deleted items posts no notification.
        assertEquals(0, posted.size)

        // Due at 09:00, now 08:30: the 1-hour reminder is past, the 15-minute one is armed.
        val day = LocalDate.of(2031, 6, 1)
        // A fixed future day keeps this check independent of today's date.
        save("Past", 9, day, listOf(hourBefore, 15),
            day.atTime(8, 30).atZone(ZoneId.systemDefault()).toInstant())
        // Only the 15-minute reminder, at 08:45, is armed.
        assertEquals(listOf(epochMs(day, 8, 45)), alarms.scheduledAlarms.map { it.triggerAtMs })
    }
}
