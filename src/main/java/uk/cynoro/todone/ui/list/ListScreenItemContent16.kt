/*
 * Renders one done row of a lazy list. For the given index it reads the item and draws DoneItemRow
 * inside a full-width Box, passing today's date and a remembered mark-not-done callback. The row
 * runs or is skipped using the same scope and index dirty bits as the active row, and only the
 * callback is cached.
 */
package uk.cynoro.todone.ui.list

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import uk.cynoro.todone.data.Item
import java.time.LocalDate

class ListScreenItemContent16(
    private val items: List<Item>,
    private val today: LocalDate?,
    private val viewModel: ListViewModel,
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
        if ((changed and 6) == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // When scope adds 2, index adds 16 and changed carries 0x80, dirty and 0x93 equals 146,
        // and the composer may skip the row.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // index must lie within items, or this throws IndexOutOfBoundsException.
            val item = items[index]
            composer.startReplaceGroup(943339476)
            // Each done row fills the width on the theme's surfaceContainerHigh colour.
            // Box and colorScheme are composable, so they run in a lambda invoked with composer.
            val row: @Composable () -> Unit = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surfaceContainerHigh),
                ) {
                    // Evaluated only when the Box content runs; throws NullPointerException if
                    // today is null.
                    val date = today!!
                    // The callback is cached across recompositions while its captured values stay the same.
                    val markNotDoneInvalid = composer.changedInstance(viewModel) or composer.changedInstance(item)
                    var onMarkNotDone = composer.rememberedValue()
                    // A new ListScreenMarkNotDone8 is built on first composition, or when
                    // viewModel or item is a different instance.
                    if (markNotDoneInvalid || onMarkNotDone === Composer.Empty) {
                        onMarkNotDone = ListScreenMarkNotDone8(viewModel, item)
                        composer.updateRememberedValue(onMarkNotDone)
                    }
                    ListScreenKt.DoneItemRow(item, date, onMarkNotDone as () -> Unit, composer, 0)
                }
            }
            (row as Function2<Composer, Int, Unit>).invoke(composer, 1)
            // Closes the group opened by startReplaceGroup; the two calls must stay paired so the
            // composer's groups stay balanced.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Keeps the row's previous output when nothing changed.
            composer.skipToGroupEnd()
        }
    }
}
