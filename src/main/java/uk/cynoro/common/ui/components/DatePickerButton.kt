package uk.cynoro.common.ui.components

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import uk.cynoro.common.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

fun dayOffsetFromNow(timestampMs: Long, nowMs: Long): Int {
    // Both instants are cut to local midnight in the default time zone, so the result counts
    // calendar days rather than 24-hour spans.
    val ts = Calendar.getInstance().apply {
        timeInMillis = timestampMs
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
    val now = Calendar.getInstance().apply {
        timeInMillis = nowMs
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
    val diff = ts.timeInMillis - now.timeInMillis
    // Adding half a day before flooring rounds to the nearest whole day, so a 23- or 25-hour gap
    // between midnights across a daylight-saving change still counts as one day. For example, 23h
    // + 12h = 35h floors to 1, and -25h + 12h = -13h floors to -1.
    return Math.floorDiv(diff + 12 * 60 * 60 * 1000L, 24 * 60 * 60 * 1000L).toInt()
}

@Composable
fun relativeDateLabel(timestampMs: Long, fallbackFormatter: SimpleDateFormat): String {
    // The current time is read on each composition, so the label only moves on to the next day
    // when this is recomposed.
    return when (dayOffsetFromNow(timestampMs, System.currentTimeMillis())) {
        -1 -> stringResource(R.string.day_label_yesterday)
        0 -> stringResource(R.string.day_label_today)
        1 -> stringResource(R.string.day_label_tomorrow)
        else -> fallbackFormatter.format(Date(timestampMs))
    }
}

/**
 * A calendar chip button showing a formatted date. Tapping opens a
 * [DatePickerOverlay] dialog for selection.
 *
 * Example usage:
 * ```kotlin
 * DatePickerButton(
 *     currentMs = startDate,
 *     onConfirm = { newDateMs -> startDate = newDateMs },
 * )
 * ```
 *
 * @param currentMs   Currently selected date in ms.
 * @param onConfirm   Called with the newly selected date in ms.
 * @param modifier    Optional compose modifier.
 * @param format      Date format; defaults to EEE, MMM d ("Mon, Jan 6").
 * @param title       Picker title text.
 * @param confirmText Confirm button text.
 * @param cancelText  Cancel button text.
 * @param containerColor Background colour for the chip button.
 * @param contentColor   Text colour for the chip button.
 * @param overlayContainerColor Background colour for the overlay; defaults to [containerColor].
 * @param overlayContentColor   Text colour for the overlay; defaults to [contentColor].
 */
@Composable
fun DatePickerButton(
    currentMs: Long,
    onConfirm: (newMs: Long) -> Unit,
    modifier: Modifier = Modifier,
    format: SimpleDateFormat? = null,
    title: String = "Select Date",
    confirmText: String = "OK",
    cancelText: String = "Cancel",
    containerColor: Color = MaterialTheme.colorScheme.primary,
    contentColor: Color = MaterialTheme.colorScheme.onPrimary,
    overlayContainerColor: Color = containerColor,
    overlayContentColor: Color = contentColor,
) {
    val colors = ButtonDefaults.buttonColors(
        containerColor = containerColor,
        contentColor = contentColor,
    )
    // Remembered so the default formatter is built once, with the locale seen at first
    // composition.
    val defaultFormat = remember { SimpleDateFormat("EEE, MMM d", Locale.getDefault()) }
    val fmt = format ?: defaultFormat
    var showPicker by remember { mutableStateOf(false) }

    Button(
        onClick = { showPicker = true },
        modifier = modifier,
        colors = colors,
    ) {
        Text(text = relativeDateLabel(currentMs, fmt))
    }

    // The overlay exists only while the flag is set. Both confirm and dismiss clear it, and each
    // opening starts from currentMs.
    if (showPicker) {
        DatePickerOverlay(
            initialDateMs = currentMs,
            onConfirm = { newMs ->
                onConfirm(newMs)
                showPicker = false
            },
            onDismiss = { showPicker = false },
            title = title,
            confirmText = confirmText,
            cancelText = cancelText,
            containerColor = overlayContainerColor,
            contentColor = overlayContentColor,
        )
    }
}
