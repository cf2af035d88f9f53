/*
 * Holds one item's edit state; both derived flags are recomputed from the fields on every read.
 */
package uk.cynoro.todone.ui.edit

import java.time.LocalDate
import java.time.LocalTime

data class EditItemUiState(
    val isNew: Boolean = true,
    val title: String = "",
    val notes: String = "",
    val dueDate: LocalDate? = null,  // null = no date
    val dueTime: LocalTime? = null,
    val reminderOffsets: Set<Int> = emptySet(),
    val showDeleteConfirm: Boolean = false,
) {
    /**
     * Whitespace-only titles such as "  " count as blank and make this false.
     */
    val canSave: Boolean get() = title.isNotBlank()
    /**
     * A dueTime without a dueDate still leaves this false.
     */
    val remindersEnabled: Boolean get() = dueDate != null
}
