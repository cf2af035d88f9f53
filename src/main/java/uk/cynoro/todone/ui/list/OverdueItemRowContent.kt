/*
 * Supplies the per-index row content for overdue items in a lazy list. For each index it takes the
 * item, looks up its reminder count in the shared ui state and emits an ItemRow marked overdue.
 * The mark-done and edit callbacks live in composer slots and are rebuilt only when their inputs
 * change, so rows keep the same callbacks across recompositions.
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
 * Builds one lazy-list row for an overdue pending item. Today must be
 * non-null whenever a row composes.
 */
class OverdueItemRowContent(
    private val items: List<Item>,
    private val today: LocalDate?,
    private val viewModel: ListViewModel,
    private val scope: CoroutineScope,
    private val onEditItem: (Item) -> Unit,
    private val uiState: State<ListUiState>,
    private val snackbarHostState: SnackbarHostState,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    /** Lazy list content: an ItemRow with isOverdue = true for the item at index, with remembered callbacks. */
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
      sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
      // Bits 0x6 track itemScope and 0x30 track index; where the caller left them unset, the
      // composer is asked and the answer recorded.
      var dirty = changed
      if ((changed and 0x6) == 0)
          dirty = dirty or if (composer.changed(itemScope)) 0x4 else 0x2
      if ((changed and 0x30) == 0) dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
      // Runs the body unless the flags show both arguments unchanged; otherwise skipToGroupEnd
      // keeps the previous row.
      if (composer.shouldExecute((dirty and 0x93) != 0x92, dirty and 0x1)) {
        if (isTraceInProgress())
            traceEventStart(
                802480018,
                dirty,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
            )
        val item = items[index]
        composer.startReplaceGroup(1244762127)
        // Missing ids count as zero: with reminderCounts {7=2}, item 7 shows 2 and item 8 shows 0.
        // Reading uiState.value here recomposes the row when the state changes.
        val reminderCount = uiState.value.reminderCounts[item.id] ?: 0
        val today = this.today!!
        val invalid = composer.changedInstance(viewModel) or
                composer.changedInstance(scope) or
                composer.changedInstance(item)
        // The two rememberedValue reads use consecutive slots, mark-done then edit, and must keep
        // this order on every pass; mark-done is rebuilt on first composition (Empty) or when
        // viewModel, scope or the item changes.
        var markDone = composer.rememberedValue()
        if (invalid || markDone === Composer.Companion.Empty) {
          markDone = ListScreenMarkDoneWithUndo2(item, viewModel, scope, snackbarHostState)
          composer.updateRememberedValue(markDone)
        }
        // Edit is rebuilt only when onEditItem or the item changes.
        val editInvalid = composer.changed(onEditItem) or composer.changedInstance(item)
        var onEdit = composer.rememberedValue()
        if (editInvalid || onEdit === Composer.Companion.Empty) {
          onEdit = ListScreenEditItem2(onEditItem, item)
          composer.updateRememberedValue(onEdit)
        }
        ItemRow(
            item = item,
            isOverdue = true,
            reminderCount = reminderCount,
            today = today,
            onMarkDone = markDone as () -> Unit,
            onEdit = onEdit as () -> Unit,
            composer,
            48,
        )
        // Must balance the replace group opened after reading the item.
        composer.endReplaceGroup()
        if (isTraceInProgress()) traceEventEnd()
      } else {
        composer.skipToGroupEnd()
      }
    }
}
