/*
 * Supplies the per-index row content for upcoming items in a lazy list. Each index yields its
 * item, that item's reminder count from the shared ui state, and an ItemRow that is not marked
 * overdue. Mark-done and edit callbacks are kept in composer slots and rebuilt only when what they
 * capture changes, so rows keep stable callbacks between recompositions.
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
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import uk.cynoro.todone.data.Item

/**
 * Builds one lazy-list row for an upcoming (not overdue) pending item. Today must be
 * non-null whenever a row composes.
 */
class UpcomingItemRowContent(
    private val items: List<Item>,
    private val today: LocalDate?,
    private val viewModel: ListViewModel,
    private val scope: CoroutineScope,
    private val onEditItem: (Item) -> Unit,
    private val uiState: State<ListUiState>,
    private val snackbarHostState: SnackbarHostState,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    /** Lazy list content: an ItemRow with isOverdue = false for the item at index, with remembered callbacks. */
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
      sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
      // The 0x6 bits describe itemScope and the 0x30 bits describe index; any the caller did not
      // fill in come from asking the composer.
      var dirty = changed
      if ((changed and 0x6) == 0)
          dirty = dirty or if (composer.changed(itemScope)) 0x4 else 0x2
      if ((changed and 0x30) == 0) dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
      // Skips to the group end, keeping the earlier output, when the flags show neither argument
      // changed.
      if (composer.shouldExecute((dirty and 0x93) != 0x92, dirty and 0x1)) {
        if (isTraceInProgress())
            traceEventStart(
                802480018,
                dirty,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
            )
        val item = items[index]
        composer.startReplaceGroup(177754071)
        // An id absent from reminderCounts gives 0: with {3=1}, item 3 shows 1 and item 4 shows 0.
        // Reading uiState.value ties this row's recomposition to the state.
        val reminderCount = uiState.value.reminderCounts[item.id] ?: 0
        val today = this.today!!
        val invalid = composer.changedInstance(viewModel) or
                composer.changedInstance(scope) or
                composer.changedInstance(item)
        // Mark-done takes the first slot and edit the next, so these reads must stay in this
        // order; mark-done is recreated when the slot is Empty or viewModel, scope or the item
        // instance changed.
        var markDone = composer.rememberedValue()
        if (invalid || markDone === Composer.Companion.Empty) {
          markDone = ListScreenMarkDoneWithUndo4(item, viewModel, scope, snackbarHostState)
          composer.updateRememberedValue(markDone)
        }
        // Edit is recreated only when onEditItem or the item changes.
        val editInvalid = composer.changed(onEditItem) or composer.changedInstance(item)
        var onEdit = composer.rememberedValue()
        if (editInvalid || onEdit === Composer.Companion.Empty) {
          onEdit = ListScreenEditItem4(onEditItem, item)
          composer.updateRememberedValue(onEdit)
        }
        ItemRow(
            item = item,
            isOverdue = false,
            reminderCount = reminderCount,
            today = today,
            onMarkDone = markDone as () -> Unit,
            onEdit = onEdit as () -> Unit,
            composer,
            48,
        )
        // Closes the replace group started after reading the item; the two must stay paired.
        composer.endReplaceGroup()
        if (isTraceInProgress()) traceEventEnd()
      } else {
        composer.skipToGroupEnd()
      }
    }
}
