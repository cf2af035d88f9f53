package uk.cynoro.todone.ui.list

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uk.cynoro.todone.data.Item

/**
 * What the list's row classes call as ListScreenKt.X. The rows themselves live in ListScreen.kt,
 * whose file class is named ListScreenComposables so that it does not clash with this object.
 */
internal object ListScreenKt {

    /** Delegates to the top-level [uk.cynoro.todone.ui.list.ItemRow]. */
    fun ItemRow(
        item: Item,
        isOverdue: Boolean,
        reminderCount: Int,
        today: LocalDate,
        onMarkDone: () -> Unit,
        onEdit: () -> Unit,
        composer: Composer,
        changed: Int,
    ) = uk.cynoro.todone.ui.list.ItemRow(
        item, isOverdue, reminderCount, today, onMarkDone, onEdit, composer, changed,
    )

    /** Delegates to the top-level [uk.cynoro.todone.ui.list.DoneItemRow]. */
    fun DoneItemRow(
        item: Item,
        today: LocalDate,
        onMarkNotDone: () -> Unit,
        composer: Composer,
        changed: Int,
    ) = uk.cynoro.todone.ui.list.DoneItemRow(item, today, onMarkNotDone, composer, changed)

    /** The [ListUiState] held by the list's collected state. */
    fun listUiState(state: State<*>): ListUiState = state.value as ListUiState

    /**
     * Marks [item] done, then shows a snackbar whose "Undo" marks it not done again.
     */
    fun markDoneWithUndo(
        viewModel: ListViewModel,
        scope: CoroutineScope,
        snackbarHostState: SnackbarHostState,
        item: Item,
    ) {
        viewModel.markDone(item.id)
        scope.launch {
            val result = snackbarHostState.showSnackbar(
                message = "Marked \"${item.title}\" done",
                actionLabel = "Undo",
                duration = SnackbarDuration.Short,
            )
            if (result == SnackbarResult.ActionPerformed) {
                viewModel.markNotDone(item.id)
            }
        }
    }
}
