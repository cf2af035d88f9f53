package uk.cynoro.todone.ui.util

/**
 * Reminder offset presets, expressed as minutes *before* the task's due
 * time, paired with their display labels.
 */
val REMINDER_PRESETS: List<Pair<Int, String>> = listOf(
    60 to "1 hour before",
    180 to "3 hours before",
    720 to "12 hours before",
    1440 to "1 day before",
    2880 to "2 days before",
    10080 to "1 week before",
)
