/*
 * Arms and disarms one-shot wake-up alarms for reminders through AlarmManager. schedule wraps a
 * ReminderAlarmReceiver broadcast carrying the reminder and item ids in a PendingIntent keyed by
 * the reminder id, and cancel rebuilds one with the same receiver and key.
 */
package uk.cynoro.todone.reminders

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import uk.cynoro.todone.data.ReminderScheduling

/**
 * Thin wrapper around AlarmManager. Each scheduled reminder is identified by its reminder row id.
 */
class ReminderScheduler(private val context: Context) {

    /**
     * Fetched from the context on each access rather than stored.
     */
    private val alarmManager: AlarmManager
        get() = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    fun schedule(scheduled: ReminderScheduling.ScheduledReminder) {
        val intent = Intent(context, ReminderAlarmReceiver::class.java).apply {
            putExtra("reminder_id", scheduled.reminderId)
            putExtra("item_id", scheduled.itemId)
        }
        val pending = PendingIntent.getBroadcast(
            context,
            scheduled.reminderId.toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        try {
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                scheduled.fireAtEpochMs,
                pending,
            )
        } catch (_: SecurityException) {
            // Exact alarms may not be permitted; the reminder is left unarmed.
        }
    }

    fun cancel(reminderId: Long) {
        val intent = Intent(context, ReminderAlarmReceiver::class.java)
        // PendingIntent matching ignores extras, so a bare intent with the same request code finds
        // the one made by schedule.
        val pending = PendingIntent.getBroadcast(
            context,
            reminderId.toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        alarmManager.cancel(pending)
        // Also cancels the PendingIntent itself, not only its alarm.
        pending.cancel()
    }
}
