/*
 * Declares the Room database over the items and reminders tables, storing java.time columns
 * through Converters, and hands out its two DAOs from one lazily built shared instance.
 */
package uk.cynoro.todone.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/** The app's Room database, "todone.db". */
@Database(entities = [Item::class, Reminder::class], version = 1, exportSchema = false)
@TypeConverters(Converters::class)
abstract class TodoneDatabase : RoomDatabase() {
    abstract fun itemDao(): ItemDao
    abstract fun reminderDao(): ReminderDao

    companion object {
        @Volatile
        private var instance: TodoneDatabase? = null

        /** The one instance per process, built on first use. */
        fun getInstance(context: Context): TodoneDatabase =
            instance ?: synchronized(this) {
                // Checked again under the lock so two threads that both saw null build only one
                // database; applicationContext keeps an Activity from being held.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    TodoneDatabase::class.java,
                    "todone.db",
                ).build().also { instance = it }
            }
    }
}
