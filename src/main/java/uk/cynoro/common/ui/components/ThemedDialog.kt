/*
 * Builds a modal dialog with a header band filled with a chosen colour, an optional body and a row
 * of action buttons, plus a filled button whose colours default to the same primary and onPrimary
 * pair. ThemedDialog nests Dialog, Surface and one outer Column, so the header, the body and the
 * buttons stack in that order. The default colours are read from MaterialTheme when the composable
 * is called.
 */
package uk.cynoro.common.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * The opt-in is needed for FlowRow. containerColor and contentColor only tint the header.
 * contentColor is applied to the title alone, so the subtitle and the body keep their own colours.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ThemedDialog(
    title: String,
    onDismissRequest: () -> Unit,
    buttons: @Composable () -> Unit,
    subtitle: @Composable (() -> Unit)? = null,
    content: @Composable (ColumnScope.() -> Unit)? = null,
    properties: DialogProperties = DialogProperties(),
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(start = 24.dp, top = 16.dp, end = 24.dp),
    verticalArrangement: Arrangement.Vertical = Arrangement.spacedBy(12.dp),
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    scrollable: Boolean = false,
    containerColor: Color = MaterialTheme.colorScheme.primary,
    contentColor: Color = MaterialTheme.colorScheme.onPrimary,
) {
    // A back press or an outside tap, as allowed by properties, only calls onDismissRequest. The
    // caller must stop composing this dialog for it to close.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = properties,
    ) {
        Surface(
            modifier = modifier,
            shape = MaterialTheme.shapes.extraLarge,
        ) {
            // When scrollable is true, the header and the buttons scroll along with the body. The
            // remembered scroll state keeps its position across recompositions.
            Column(
                modifier = if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier,
            ) {
                // Header tinted with the dialog's theme colours
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(containerColor)
                        .padding(24.dp),
                ) {
                    Text(
                        text = title,
                        style = MaterialTheme.typography.headlineSmall,
                        color = contentColor,
                    )
                    // The subtitle sits on the header background, but no text colour is set for it
                    // here.
                    subtitle?.invoke()
                }
                // With null content there is no body column and no contentPadding gap. The default
                // padding has no bottom value because the button row adds its own 24dp.
                if (content != null) {
                    Column(
                        modifier = Modifier.padding(contentPadding),
                        verticalArrangement = verticalArrangement,
                        horizontalAlignment = horizontalAlignment,
                        content = content,
                    )
                }
                // The buttons are packed to the right with 8dp gaps. Buttons that don't fit wrap
                // onto another row.
                FlowRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(24.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                ) {
                    buttons()
                }
            }
        }
    }
}

@Composable
fun ThemedPrimaryButton(
    text: String,
    enabled: Boolean = true,
    containerColor: Color = MaterialTheme.colorScheme.primary,
    contentColor: Color = MaterialTheme.colorScheme.onPrimary,
    onClick: () -> Unit,
) {
    // Only the enabled colours are overridden. The disabled colours still come from
    // ButtonDefaults.
    Button(
        onClick = onClick,
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor,
            contentColor = contentColor,
        ),
    ) {
        Text(text)
    }
}
