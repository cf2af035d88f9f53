/*
 * Row callback built in ListScreenItemContent12; on invoke it calls ListScreenKt.markDoneWithUndo
 * with viewModel, scope, snackbarHostState and item in that order.
 */
package uk.cynoro.todone.ui.list

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import uk.cynoro.todone.data.Item

internal class ListScreenMarkDoneWithUndo6(
    private val item: Item,
    private val viewModel: ListViewModel,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : Function0<Unit> {
    override fun invoke() {
        ListScreenKt.markDoneWithUndo(viewModel, scope, snackbarHostState, item)
    }
}
