package uk.cynoro.todone.reminders

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import uk.cynoro.todone.TodoneApplication

/** Alarms do not survive a restart: re-arms every pending reminder after boot. */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        val rescheduler = (context.applicationContext as TodoneApplication).reminderRescheduler
        // Null when onReceive is called directly rather than by a broadcast.
        val pending: BroadcastReceiver.PendingResult? = goAsync()
        CoroutineScope(Dispatchers.Default).launch {
            try {
                rescheduler.rescheduleAll()
            } finally {
                pending?.finish()
            }
        }
    }
}
