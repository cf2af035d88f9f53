package uk.cynoro.todone.reminders

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import uk.cynoro.todone.TodoneApplication

/**
 * Receives the alarms [ReminderScheduler] arms and posts the reminder while its item is still
 * pending.
 */
class ReminderAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val reminderId = intent.getLongExtra("reminder_id", -1L)
        val itemId = intent.getLongExtra("item_id", -1L)
        if (reminderId == -1L || itemId == -1L) return
        val app = context.applicationContext as TodoneApplication
        // Null when onReceive is called directly rather than by a broadcast.
        val pending: BroadcastReceiver.PendingResult? = goAsync()
        CoroutineScope(Dispatchers.Default).launch {
            try {
                // A deleted or done item gets no notification.
                val item = app.repository.itemById(itemId)
                if (item != null && item.doneAt == null) {
                    ReminderNotifier.showReminder(app, reminderId, item)
                }
            } finally {
                pending?.finish()
            }
        }
    }
}
