/*
 * Renders one active row of a lazy list. For the given index it reads the item, that item's
 * reminder count from the UI state and today's date, then draws ItemRow with two callbacks. The
 * Compose dirty bits decide whether the row runs or is skipped. The callbacks live in remembered
 * slots read in a fixed order, so they are rebuilt only when a captured value changes.
 */
package uk.cynoro.todone.ui.list

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlinx.coroutines.CoroutineScope
import uk.cynoro.todone.data.Item
import java.time.LocalDate

class ListScreenItemContent12(
    private val items: List<Item>,
    private val today: LocalDate?,
    private val viewModel: ListViewModel,
    private val coroutineScope: CoroutineScope,
    private val onEditItem: (Item) -> Unit,
    private val uiStateDelegate: State<*>,
    private val snackbarHostState: SnackbarHostState,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Skips the row when neither the item scope nor the index changed.
        var dirty = changed
        // A zero in the bits of 6 means the caller gave no stability info for scope, so the
        // composer compares it itself: 4 marks it changed and 2 unchanged.
        if ((changed and 6) == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Example: unchanged scope (2) and unchanged index (16), plus bit 0x80 from changed, give
        // dirty and 0x93 = 146, so the composer may skip the row; any changed input breaks that
        // match.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // index must lie within items, or this throws IndexOutOfBoundsException.
            val item = items[index]
            composer.startReplaceGroup(-477453865)
            // Items missing from reminderCounts show a count of 0.
            val reminderCount = ListScreenKt.listUiState(uiStateDelegate).reminderCounts[item.id] ?: 0
            // Throws NullPointerException when today is null.
            val date = today!!
            // Callbacks are cached across recompositions while their captured values stay the same.
            val markDoneInvalid = composer.changedInstance(viewModel) or
                composer.changedInstance(coroutineScope) or
                composer.changedInstance(item)
            var onMarkDone = composer.rememberedValue()
            // Composer.Empty means the slot has never been filled, as on first composition; this
            // slot must be read before onEdit's because remembered values come back in read order.
            if (markDoneInvalid || onMarkDone === Composer.Empty) {
                onMarkDone = ListScreenMarkDoneWithUndo6(item, viewModel, coroutineScope, snackbarHostState)
                composer.updateRememberedValue(onMarkDone)
            }
            // onEditItem is compared by equality, item by identity.
            val editInvalid = composer.changed(onEditItem) or composer.changedInstance(item)
            var onEdit = composer.rememberedValue()
            if (editInvalid || onEdit === Composer.Empty) {
                onEdit = ListScreenEditItem6(onEditItem, item)
                composer.updateRememberedValue(onEdit)
            }
            ListScreenKt.ItemRow(
                item,
                false,
                reminderCount,
                date,
                onMarkDone as () -> Unit,
                onEdit as () -> Unit,
                composer,
                48,
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping leaves the row's previous output in place.
            composer.skipToGroupEnd()
        }
    }
}
