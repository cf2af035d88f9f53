package uk.cynoro.todone.ui.edit

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import uk.cynoro.todone.TodoneApplication
import uk.cynoro.todone.data.Item
import uk.cynoro.todone.data.Reminder
import uk.cynoro.todone.data.Repository
import uk.cynoro.todone.reminders.ReminderRescheduler

/**
 * Exposes a [StateFlow] of UI state for editing the [target], loads its reminder offsets on init,
 * and saves / deletes via [Repository] + [ReminderRescheduler].
 *
 * Reminder-offset semantics on save:
 *  - When the item has no due date, offsets are dropped.
 *  - On update, the screen's edited offsets are handed to the rescheduler for the item.
 *  - On create, the offsets start from [Repository.defaultReminderOffsetsMinutes] (loaded
 *    once on init) and the user can tweak them before saving.
 */
class EditItemViewModel(
    application: Application,
    private val target: EditTarget,
) : AndroidViewModel(application) {

    private val repository: Repository = (application as TodoneApplication).repository
    private val reminderRescheduler: ReminderRescheduler = (application as TodoneApplication).reminderRescheduler

    private val _uiState = MutableStateFlow(
        when (target) {
            // A new item starts with no reminder offsets until init loads the defaults.
            EditTarget.New -> EditItemUiState(isNew = true)
            is EditTarget.Existing -> EditItemUiState(
                isNew = false,
                title = target.item.title,
                notes = target.item.notes.orEmpty(),
                dueDate = target.item.dueDate,
                dueTime = target.item.dueTime,
            )
        },
    )
    val uiState: StateFlow<EditItemUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            val offsets: Set<Int> = when (target) {
                // first() reads the defaults once, so later changes to them do not reach this
                // screen.
                EditTarget.New -> repository.defaultReminderOffsetsMinutes.first().toSet()
                is EditTarget.Existing ->
                    repository.remindersForItem(target.item.id).first().map { it.offsetMinutes }.toSet()
            }
            // Only the offsets are replaced, so title or date edits made while loading are kept.
            _uiState.update { it.copy(reminderOffsets = offsets) }
        }
    }

    fun updateTitle(value: String) = _uiState.update { it.copy(title = value) }
    fun updateNotes(value: String) = _uiState.update { it.copy(notes = value) }
    fun updateDueDate(value: LocalDate?) = _uiState.update {
        // Clearing the date also clears the time.
        if (value == null) it.copy(dueDate = null, dueTime = null) else it.copy(dueDate = value)
    }
    fun updateDueTime(value: LocalTime?) = _uiState.update { it.copy(dueTime = value) }

    /** Adds [minutes] if absent, removes it if present. */
    fun toggleReminderOffset(minutes: Int) = _uiState.update { state ->
        val newOffsets = if (minutes in state.reminderOffsets) {
            state.reminderOffsets - minutes
        } else {
            state.reminderOffsets + minutes
        }
        state.copy(reminderOffsets = newOffsets)
    }

    fun requestDelete() = _uiState.update { it.copy(showDeleteConfirm = true) }
    fun cancelDelete() = _uiState.update { it.copy(showDeleteConfirm = false) }

    /** Persists the current state. On create, inserts the item; on update, patches the existing
     * row. Then sets the item's reminders and calls [onSaved]. */
    fun save(onSaved: () -> Unit) {
        // The state is read once before launching, so edits made while saving do not change what
        // is stored.
        val state = _uiState.value
        // When saving is not allowed, nothing is launched and onSaved is never called.
        if (!state.canSave) return
        viewModelScope.launch {
            // Without a due date the offsets are replaced by an empty set, which clears the item's
            // reminders.
            val effectiveOffsets = if (state.dueDate != null) state.reminderOffsets else emptySet()
            val itemId: Long = when (target) {
                // insertItem returns the new row id, and the reminders are attached to that id.
                EditTarget.New -> repository.insertItem(
                    Item(
                        title = state.title.trim(),
                        notes = state.notes.trim().takeIf { it.isNotBlank() },
                        dueDate = state.dueDate,
                        dueTime = state.dueTime,
                        createdAt = Instant.now(),
                    ),
                )
                is EditTarget.Existing -> {
                    // Copying the target item keeps its id and createdAt, along with any fields
                    // this screen does not edit.
                    repository.updateItem(
                        target.item.copy(
                            title = state.title.trim(),
                            notes = state.notes.trim().takeIf { it.isNotBlank() },
                            dueDate = state.dueDate,
                            dueTime = state.dueTime,
                        ),
                    )
                    target.item.id
                }
            }
            val reminders = effectiveOffsets.map { Reminder(itemId = itemId, offsetMinutes = it) }
            // Receives the whole set, including an empty list, rather than a change list.
            reminderRescheduler.setRemindersForItem(itemId, reminders)
            onSaved()
        }
    }

    /** Deletes the item, cancelling its alarms first. No-op for [EditTarget.New]. */
    fun delete(onDeleted: () -> Unit) {
        // For a new item this returns without calling onDeleted.
        val existing = (target as? EditTarget.Existing)?.item ?: return
        viewModelScope.launch {
            // Alarms are cancelled before the row is removed.
            reminderRescheduler.cancelItem(existing.id)
            repository.deleteItem(existing)
            onDeleted()
        }
    }
}
