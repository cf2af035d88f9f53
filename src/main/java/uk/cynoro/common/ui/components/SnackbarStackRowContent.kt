package uk.cynoro.common.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The inside of one snackbar row: [message], and a text button labelled [actionLabel] that calls
 * [onActionTap] when the label is given.
 */
@Composable
internal fun SnackbarStackRowContent(
    message: String,
    actionLabel: String?,
    onActionTap: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 8.dp, top = 6.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The message takes the content colour of the enclosing Surface.
        Text(
            text = message,
            modifier = Modifier
                .weight(1f)
                .padding(vertical = 8.dp),
        )
        if (actionLabel != null) {
            TextButton(onClick = onActionTap) {
                Text(text = actionLabel, color = SnackbarDefaults.actionColor)
            }
        }
    }
}
