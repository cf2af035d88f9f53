package uk.cynoro.common.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * Remember hoisted state for a [SnackbarStack].
 */
@Composable
fun rememberSnackbarStackState(): SnackbarStackState =
    remember { SnackbarStackState() }

/** Base timeout for a stack; the per-item timeout shrinks as the stack grows. */
const val SnackbarBaseTimeoutMs: Long = 6_000

/** Floor on the per-item timeout. */
const val SnackbarMinTimeoutMs: Long = 2_000

/**
 * Stack of snackbar notifications.
 *
 * Items are laid out in [direction]. Each item auto-dismisses after a per-item timeout that
 * shrinks as the stack grows, floored at [minTimeoutMs]. Tapping a row's action label invokes
 * the action's callback and dismisses the row; with [extendOnAction] it also extends the
 * timeout of the remaining items to the full [timeoutMs].
 */
@Composable
fun SnackbarStack(
    state: SnackbarStackState,
    modifier: Modifier = Modifier,
    timeoutMs: Long = SnackbarBaseTimeoutMs,
    minTimeoutMs: Long = SnackbarMinTimeoutMs,
    extendOnAction: Boolean = true,
    direction: SnackbarStackDirection = SnackbarStackDirection.BottomUp,
    spacing: Dp = 4.dp,
    contentPadding: PaddingValues = PaddingValues(horizontal = 8.dp, vertical = 8.dp),
) {
    val items = state.items
    // Returning before the Column means an empty stack takes no space, not even its content
    // padding.
    if (items.isEmpty()) return

    val stackSize = items.size
    val extended = state.extended
    // While extended, every item gets the full timeoutMs. Otherwise it is split across the stack
    // and floored: with the defaults, 2 items get 3,000 ms each and 4 items get 2,000 ms (1,500
    // raised to the floor). The coerceAtLeast(1) keeps the division defined.
    val perItemTimeout = if (extended) {
        timeoutMs
    } else {
        (timeoutMs / stackSize.coerceAtLeast(1)).coerceAtLeast(minTimeoutMs)
    }

    val orderedItems = when (direction) {
        // asReversed gives a reversed view, so the last entry of state.items is drawn at the top.
        SnackbarStackDirection.BottomUp -> items.asReversed()
        SnackbarStackDirection.TopDown -> items
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(contentPadding),
        verticalArrangement = Arrangement.spacedBy(spacing),
        horizontalAlignment = Alignment.Start,
    ) {
        // Keying on id (not list position) is essential: when an item dismisses, the
        // remaining items must keep their own timers. Without key(), Compose would treat
        // each row's slot as shifted-up and restart the surviving rows' effects.
        for (item in orderedItems) {
            key(item.id) {
                // Keying the effect on `stackSize` and `extended` restarts the timer whenever
                // the stack size changes or the stack is extended.
                LaunchedEffect(item.id, stackSize, extended) {
                    // perItemTimeout is read when the effect starts. A change to timeoutMs or
                    // minTimeoutMs alone does not restart running timers, and every restart begins
                    // the full wait again.
                    delay(perItemTimeout)
                    state.dismiss(item.id)
                }
                // The action handler sets extended before dismissing, so the remaining rows
                // restart their timers with the full timeout. The item's own callback runs before
                // its row is dismissed.
                SnackbarStackRow(
                    message = item.message,
                    actionLabel = item.actionLabel,
                    onActionTap = {
                        if (extendOnAction) state.extended = true
                        item.onAction?.invoke()
                        // One-shot: the user has picked an option, so dismiss the row
                        // rather than relying on its timer to fire later.
                        state.dismiss(item.id)
                    },
                    onDismiss = { state.dismiss(item.id) },
                )
            }
        }
    }
}

/**
 * Wraps [SnackbarStackRowContent] in a swipe-to-dismiss container; swiping past the threshold
 * in either direction dismisses the row.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SnackbarStackRow(
    message: String,
    actionLabel: String?,
    onActionTap: () -> Unit,
    onDismiss: () -> Unit,
) {
    val dismissState = rememberSwipeToDismissBoxState(
        confirmValueChange = { value ->
            // StartToEnd / EndToStart both dismiss the row; `Settled` is ignored.
            if (value != SwipeToDismissBoxValue.Settled) {
                onDismiss()
                true
            } else {
                false
            }
        }
    )

    // The empty background leaves nothing drawn behind the row while it is swiped.
    SwipeToDismissBox(
        state = dismissState,
        backgroundContent = {},
        content = {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.extraSmall,
                color = SnackbarDefaults.color,
                contentColor = SnackbarDefaults.contentColor,
                tonalElevation = 6.dp,
            ) {
                SnackbarStackRowContent(
                    message = message,
                    actionLabel = actionLabel,
                    onActionTap = onActionTap,
                )
            }
        },
    )
}
