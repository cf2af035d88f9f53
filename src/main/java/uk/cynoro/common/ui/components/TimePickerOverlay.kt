package uk.cynoro.common.ui.components

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import java.time.Instant
import java.time.ZoneId

/**
 * A Material 3 time picker in a [ThemedDialog], as opened by [TimePickerButton].
 *
 * @param currentMs  Time shown when the overlay opens, read in the default time zone.
 * @param onConfirm  Called with currentMs's local date at the chosen hour and minute, in ms.
 * @param onDismiss  Called on cancel or when the dialog is dismissed.
 * @param is24Hour   Whether the picker uses a 24-hour clock rather than AM/PM.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TimePickerOverlay(
    currentMs: Long,
    onConfirm: (Long) -> Unit,
    onDismiss: () -> Unit,
    title: String,
    confirmLabel: String,
    cancelLabel: String,
    containerColor: Color,
    contentColor: Color,
    is24Hour: Boolean,
) {
    val current = remember(currentMs) {
        Instant.ofEpochMilli(currentMs).atZone(ZoneId.systemDefault())
    }
    val state = rememberTimePickerState(
        initialHour = current.hour,
        initialMinute = current.minute,
        is24Hour = is24Hour,
    )

    ThemedDialog(
        title = title,
        onDismissRequest = onDismiss,
        buttons = {
            TextButton(onClick = onDismiss) { Text(cancelLabel) }
            ThemedPrimaryButton(
                text = confirmLabel,
                onClick = {
                    // Same local date as currentMs, at the picked hour and minute.
                    onConfirm(
                        current.toLocalDate()
                            .atTime(state.hour, state.minute)
                            .atZone(ZoneId.systemDefault())
                            .toInstant()
                            .toEpochMilli(),
                    )
                },
                containerColor = containerColor,
                contentColor = contentColor,
            )
        },
        horizontalAlignment = Alignment.CenterHorizontally,
        scrollable = true,
        content = {
            TimePicker(state = state)
        },
        containerColor = containerColor,
        contentColor = contentColor,
    )
}
