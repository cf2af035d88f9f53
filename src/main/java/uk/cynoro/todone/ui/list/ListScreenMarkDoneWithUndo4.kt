/*
 * Deferred mark-done action: each invoke forwards the captured view model, coroutine scope,
 * snackbar host and item to ListScreenKt.markDoneWithUndo, in a different order from the
 * constructor.
 */
package uk.cynoro.todone.ui.list

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import uk.cynoro.todone.data.Item

internal class ListScreenMarkDoneWithUndo4(
    private val item: Item,
    private val viewModel: ListViewModel,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : Function0<Unit> {
    override fun invoke() {
        ListScreenKt.markDoneWithUndo(viewModel, scope, snackbarHostState, item)
    }
}
