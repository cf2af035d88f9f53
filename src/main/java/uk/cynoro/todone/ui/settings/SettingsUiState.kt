/*
 * Immutable snapshot of the settings screen, holding defaults until stored values arrive.
 */
package uk.cynoro.todone.ui.settings

import uk.cynoro.todone.data.SettingsDataStore

data class SettingsUiState(
    val defaultReminderOffsets: Set<Int> = emptySet(),
    val doneRetentionCount: Int = SettingsDataStore.DEFAULT_DONE_RETENTION_COUNT,
    val doneRetentionDays: Int = SettingsDataStore.DEFAULT_DONE_RETENTION_DAYS,
)
