package uk.cynoro.todone.ui.edit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared text content for the edit sheet's dialog, fields and buttons.
@Suppress("ktlint:standard:property-naming")
internal object ComposableSingletonsEditItemSheet {
    val lambdaNeg1221169772: @Composable () -> Unit =
        {
            Text(text = "This cannot be undone.")
        }

    val lambda1143566675: @Composable () -> Unit =
        {
            Text(text = "Delete this item?")
        }

    /**
     * These take a RowScope receiver, so they can only be invoked where a RowScope is available;
     * the others need none.
     */
    val lambdaNeg267034657: @Composable RowScope.() -> Unit =
        {
            Text(text = "Clear date")
        }

    val lambdaNeg556096308: @Composable RowScope.() -> Unit =
        {
            Text(text = "Save")
        }

    val lambdaNeg1741210003: @Composable RowScope.() -> Unit =
        {
            Text(text = "Delete item")
        }

    /**
     * Reads the error colour from MaterialTheme when it composes, so it follows whichever theme
     * wraps the caller.
     */
    val lambda1993211660: @Composable RowScope.() -> Unit =
        {
            Text(
                text = "Delete",
                color = MaterialTheme.colorScheme.error,
            )
        }

    val lambda1558706062: @Composable RowScope.() -> Unit =
        {
            Text(text = "Cancel")
        }

    val lambda1733146358: @Composable () -> Unit =
        {
            Text(text = "Title")
        }

    val lambda1947318573: @Composable () -> Unit =
        {
            Text(text = "Notes (optional)")
        }
}
