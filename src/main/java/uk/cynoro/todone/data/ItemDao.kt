package uk.cynoro.todone.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import java.time.Instant
import kotlinx.coroutines.flow.Flow

/** Queries and writes on the items table. */
@Dao
interface ItemDao {
    /** Pending items (doneAt IS NULL) with their reminders. */
    @Transaction
    @Query("SELECT * FROM items WHERE doneAt IS NULL")
    fun pendingItemsWithReminders(): Flow<List<ItemWithReminders>>

    /** Done items, newest done first; id breaks ties so the order is stable. */
    @Query("SELECT * FROM items WHERE doneAt IS NOT NULL ORDER BY doneAt DESC, id DESC")
    fun doneItems(): Flow<List<Item>>

    /** The item with [id], or null when there is none. */
    @Query("SELECT * FROM items WHERE id = :id")
    suspend fun itemById(id: Long): Item?

    /** Returns the new row id. */
    @Insert
    suspend fun insert(item: Item): Long

    @Update
    suspend fun update(item: Item)

    @Delete
    suspend fun delete(item: Item)

    /** Sets doneAt of item [id]; null makes it pending again. */
    @Query("UPDATE items SET doneAt = :doneAt WHERE id = :id")
    suspend fun setDoneAt(id: Long, doneAt: Instant?)

    @Query("DELETE FROM items WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<Long>)
}
