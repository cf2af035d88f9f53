package uk.cynoro.todone.ui.settings

/**
 * These defaults apply until the repository's values arrive. The set type keeps each offset
 * unique.
 */
data class SettingsUiState(
    val defaultReminderOffsets: Set<Int> = emptySet(),
    val doneRetentionCount: Int = 5,
    val doneRetentionDays: Int = 3,
)
