package uk.cynoro.common.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.DatePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset

/**
 * A Material 3 date picker in a [ThemedDialog], as opened by [DatePickerButton].
 *
 * Dates go in and come out as local-midnight epoch ms in the default time zone; the conversion to
 * and from the picker's UTC-midnight ms is done here.
 *
 * @param initialDateMs Date selected when the overlay opens, in ms.
 * @param onConfirm     Called with the chosen date as the start of that day (default zone) in ms.
 * @param onDismiss     Called on cancel or when the dialog is dismissed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DatePickerOverlay(
    initialDateMs: Long,
    onConfirm: (Long) -> Unit,
    onDismiss: () -> Unit,
    title: String,
    confirmText: String,
    cancelText: String,
    containerColor: Color,
    contentColor: Color,
) {
    // The picker selects UTC midnights, so the local date of initialDateMs is moved to UTC.
    val initialUtcMs = remember(initialDateMs) {
        Instant.ofEpochMilli(initialDateMs)
            .atZone(ZoneId.systemDefault())
            .toLocalDate()
            .atStartOfDay(ZoneOffset.UTC)
            .toInstant()
            .toEpochMilli()
    }
    val state = rememberDatePickerState(initialSelectedDateMillis = initialUtcMs)

    ThemedDialog(
        title = title,
        onDismissRequest = onDismiss,
        buttons = {
            TextButton(onClick = onDismiss) { Text(cancelText) }
            ThemedPrimaryButton(
                text = confirmText,
                onClick = {
                    // Back from the picker's UTC midnight to the same date's local midnight.
                    state.selectedDateMillis?.let { utcMs ->
                        onConfirm(
                            Instant.ofEpochMilli(utcMs)
                                .atZone(ZoneOffset.UTC)
                                .toLocalDate()
                                .atStartOfDay(ZoneId.systemDefault())
                                .toInstant()
                                .toEpochMilli(),
                        )
                    }
                },
                enabled = state.selectedDateMillis != null,
                containerColor = containerColor,
                contentColor = contentColor,
            )
        },
        // The picker pads its own calendar, so the dialog adds only a small top gap.
        contentPadding = PaddingValues(top = 8.dp),
        scrollable = true,
        content = {
            DatePicker(
                state = state,
                title = null,
                headline = null,
                showModeToggle = false,
            )
        },
        containerColor = containerColor,
        contentColor = contentColor,
    )
}
