package uk.cynoro.todone.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

/**
 * Queries and writes on the reminders table. An abstract class so that [replaceForItem] can run
 * its two steps in one transaction.
 */
@Dao
abstract class ReminderDao {
    @Query("SELECT * FROM reminders WHERE itemId = :itemId")
    abstract fun remindersForItem(itemId: Long): Flow<List<Reminder>>

    @Insert
    abstract suspend fun insertAll(reminders: List<Reminder>)

    @Query("DELETE FROM reminders WHERE itemId = :itemId")
    abstract suspend fun deleteForItem(itemId: Long)

    /** Deletes every reminder of [itemId] and inserts [reminders], in one transaction. */
    @Transaction
    open suspend fun replaceForItem(itemId: Long, reminders: List<Reminder>) {
        deleteForItem(itemId)
        insertAll(reminders)
    }
}
