/*
 * Merges three repository settings flows into one screen state and sends edits to the repository
 * in coroutines on the view model scope. Edits never set uiState directly; the screen changes once
 * the repository flows emit the new values.
 */
package uk.cynoro.todone.ui.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import uk.cynoro.todone.TodoneApplication

class SettingsViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = (application as TodoneApplication).repository

    /**
     * Emits the default state until all three flows have emitted, and stops collecting them five
     * seconds after the last subscriber leaves.
     */
    val uiState: StateFlow<SettingsUiState> = combine(
        repository.defaultReminderOffsetsMinutes,
        repository.doneRetentionCount,
        repository.doneRetentionDays,
    ) { offsets, count, days ->
        SettingsUiState(
            defaultReminderOffsets = offsets.toSet(),
            doneRetentionCount = count,
            doneRetentionDays = days,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), SettingsUiState())

    fun toggleDefaultReminderOffset(minutes: Int) {
        viewModelScope.launch {
            val current = uiState.value.defaultReminderOffsets
            // Flips membership: with {10, 60}, passing 10 leaves {60} and passing 30 gives {10,
            // 60, 30}.
            val updated = if (minutes in current) current - minutes else current + minutes
            repository.setDefaultReminderOffsetsMinutes(updated.toList())
        }
    }

    fun setDoneRetentionCount(count: Int) {
        viewModelScope.launch {
            repository.setDoneRetentionCount(count)
        }
    }

    fun setDoneRetentionDays(days: Int) {
        viewModelScope.launch {
            repository.setDoneRetentionDays(days)
        }
    }
}
