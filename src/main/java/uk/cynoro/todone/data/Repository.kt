package uk.cynoro.todone.data

import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/** The one place the app reads and writes items, reminders and settings. */
class Repository(
    private val itemDao: ItemDao,
    private val reminderDao: ReminderDao,
    private val settingsDataStore: SettingsDataStore,
) {
    fun remindersForItem(itemId: Long): Flow<List<Reminder>> = reminderDao.remindersForItem(itemId)

    /** Replaces every reminder of [itemId] with [reminders] in one transaction. */
    suspend fun replaceRemindersForItem(itemId: Long, reminders: List<Reminder>) =
        reminderDao.replaceForItem(itemId, reminders)

    /** The item with [id], or null when it is gone. */
    suspend fun itemById(id: Long): Item? = itemDao.itemById(id)

    fun allPendingItemsWithReminders(): Flow<List<ItemWithReminders>> =
        itemDao.pendingItemsWithReminders()

    /** Done items, newest done first. */
    fun doneItems(): Flow<List<Item>> = itemDao.doneItems()

    /** Returns the new item's id. */
    suspend fun insertItem(item: Item): Long = itemDao.insert(item)

    suspend fun updateItem(item: Item) = itemDao.update(item)

    /** Its reminders go with it. */
    suspend fun deleteItem(item: Item) = itemDao.delete(item)

    suspend fun markItemDone(id: Long) = itemDao.setDoneAt(id, Instant.now())

    suspend fun markItemNotDone(id: Long) = itemDao.setDoneAt(id, null)

    /**
     * Deletes the done items that retention no longer keeps. A done item stays while it is among
     * the newest doneRetentionCount done items or was done within doneRetentionDays days of
     * [now]; its reminders go with it.
     */
    suspend fun sweepDoneRetention(now: Instant = Instant.now()) {
        val count = settingsDataStore.doneRetentionCount.first()
        val days = settingsDataStore.doneRetentionDays.first()
        val cutoff = now.minus(Duration.ofDays(days.toLong()))
        // doneItems() is newest first, so the index is the rank among done items.
        val expired = itemDao.doneItems().first()
            .filterIndexed { index, item -> index >= count && item.doneAt?.isBefore(cutoff) == true }
            .map { it.id }
        if (expired.isNotEmpty()) itemDao.deleteByIds(expired)
    }

    val defaultReminderOffsetsMinutes: Flow<List<Int>> = settingsDataStore.defaultReminderOffsetsMinutes
    val doneRetentionCount: Flow<Int> = settingsDataStore.doneRetentionCount
    val doneRetentionDays: Flow<Int> = settingsDataStore.doneRetentionDays

    suspend fun setDefaultReminderOffsetsMinutes(offsets: List<Int>) =
        settingsDataStore.setDefaultReminderOffsetsMinutes(offsets)

    suspend fun setDoneRetentionCount(count: Int) = settingsDataStore.setDoneRetentionCount(count)

    suspend fun setDoneRetentionDays(days: Int) = settingsDataStore.setDoneRetentionDays(days)
}
