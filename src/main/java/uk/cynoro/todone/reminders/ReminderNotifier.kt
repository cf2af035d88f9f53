package uk.cynoro.todone.reminders

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import uk.cynoro.todone.MainActivity
import uk.cynoro.todone.data.Item

/** The reminder notification channel and the notifications posted on it. */
object ReminderNotifier {
    const val CHANNEL_ID = "reminders"

    /** Creates the reminder channel; creating it again changes nothing. */
    fun createChannel(context: Context) {
        val channel = NotificationChannel(CHANNEL_ID, "Reminders", NotificationManager.IMPORTANCE_HIGH)
        notificationManager(context).createNotificationChannel(channel)
    }

    /**
     * Posts the notification of reminder [reminderId] for [item], titled with the item's title;
     * tapping it opens MainActivity. Nothing is posted without the notification permission.
     */
    fun showReminder(context: Context, reminderId: Long, item: Item) {
        if (!ReminderPermissions.hasNotificationPermission(context)) return
        val open = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        val contentIntent = PendingIntent.getActivity(
            context,
            reminderId.toInt(),
            open,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle(item.title)
            .setCategory(Notification.CATEGORY_REMINDER)
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .build()
        // One notification per reminder: the same reminder firing again replaces it.
        notificationManager(context).notify(reminderId.toInt(), notification)
    }

    private fun notificationManager(context: Context): NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}
