/*
 * Holds fixed composable lambdas that each emit one Text; each is built once with the object, and
 * every read returns that same instance.
 */
package uk.cynoro.todone.ui.edit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared text content for the edit sheet's dialog, fields and buttons.
internal object ComposableSingletonsEditItemSheet {
    /**
     * These take no receiver, unlike the button labels, so they fit plain composable slots such as
     * dialog title, text or field label.
     */
    val deleteConfirmText: @Composable () -> Unit =
        {
            Text(text = "This cannot be undone.")
        }

    val deleteConfirmTitle: @Composable () -> Unit =
        {
            Text(text = "Delete this item?")
        }

    /**
     * The RowScope receiver lets this lambda go where Row-scoped content is expected, such as
     * button content, though the body never uses it.
     */
    val clearDateLabel: @Composable RowScope.() -> Unit =
        {
            Text(text = "Clear date")
        }

    val saveLabel: @Composable RowScope.() -> Unit =
        {
            Text(text = "Save")
        }

    val deleteItemLabel: @Composable RowScope.() -> Unit =
        {
            Text(text = "Delete item")
        }

    /**
     * Reads the error color from the current MaterialTheme at composition time, so it follows the
     * theme; the other labels keep the default text color.
     */
    val deleteLabel: @Composable RowScope.() -> Unit =
        {
            Text(
                text = "Delete",
                color = MaterialTheme.colorScheme.error,
            )
        }

    val cancelLabel: @Composable RowScope.() -> Unit =
        {
            Text(text = "Cancel")
        }

    val titleLabel: @Composable () -> Unit =
        {
            Text(text = "Title")
        }

    val notesLabel: @Composable () -> Unit =
        {
            Text(text = "Notes (optional)")
        }
}
