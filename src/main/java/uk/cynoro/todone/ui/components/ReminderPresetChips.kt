package uk.cynoro.todone.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import uk.cynoro.todone.ui.util.REMINDER_PRESETS

/**
 * One chip per [REMINDER_PRESETS] entry, selected while its offset is in [selected]; tapping one
 * hands its offset to [onToggle]. Used by the edit sheet and the default reminders in Settings.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ReminderPresetChips(
    selected: Set<Int>,
    onToggle: (Int) -> Unit,
    enabled: Boolean = true,
) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        REMINDER_PRESETS.forEach { (offset, label) ->
            FilterChip(
                selected = offset in selected,
                onClick = { onToggle(offset) },
                label = { Text(label) },
                enabled = enabled,
            )
        }
    }
}
