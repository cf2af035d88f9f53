package uk.cynoro.todone.data

import androidx.room.Embedded
import androidx.room.Relation

/** An item together with all of its reminders. */
data class ItemWithReminders(
    @Embedded val item: Item,
    @Relation(parentColumn = "id", entityColumn = "itemId")
    val reminders: List<Reminder>,
)
