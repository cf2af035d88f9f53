/*
 * Draws a button labelled with currentMs formatted as a time and opens TimePickerOverlay when
 * clicked. Local showOverlay state controls whether the overlay is shown. Confirming passes the
 * picked value to onConfirm and then closes the overlay, while cancelling only closes it. The
 * label never changes by itself, so the caller must feed the new value back in as currentMs.
 */
package uk.cynoro.common.ui.components

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun TimePickerButton(
    currentMs: Long,
    onConfirm: (Long) -> Unit,
    modifier: Modifier = Modifier,
    is24Hour: Boolean = true,
    format: SimpleDateFormat? = null,
    title: String = "Select Time",
    confirmLabel: String = "OK",
    cancelLabel: String = "Cancel",
    containerColor: Color = MaterialTheme.colorScheme.primary,
    contentColor: Color = MaterialTheme.colorScheme.onPrimary,
    overlayContainerColor: Color = containerColor,
    overlayContentColor: Color = contentColor,
) {
    // Keyed on is24Hour so the formatter is rebuilt only when the mode changes: 14:05 shows as
    // "14:05" when true, or "2:05 PM" in an English locale when false.
    val defaultFormat = remember(is24Hour) {
        SimpleDateFormat(if (is24Hour) "HH:mm" else "h:mm a", Locale.getDefault())
    }
    // An explicitly supplied format takes precedence over the default one
    val effectiveFormat = format ?: defaultFormat
    var showOverlay by remember { mutableStateOf(false) }

    Button(
        onClick = { showOverlay = true },
        modifier = modifier,
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor,
            contentColor = contentColor,
        ),
    ) {
        Text(effectiveFormat.format(Date(currentMs)))
    }

    if (showOverlay) {
        TimePickerOverlay(
            currentMs = currentMs,
            onConfirm = { onConfirm(it); showOverlay = false },
            onDismiss = { showOverlay = false },
            title = title,
            confirmLabel = confirmLabel,
            cancelLabel = cancelLabel,
            containerColor = overlayContainerColor,
            contentColor = overlayContentColor,
            is24Hour = is24Hour,
        )
    }
}
