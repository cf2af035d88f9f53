/*
 * On each invoke, asks the captured view model to mark the captured item's id not done.
 */
package uk.cynoro.todone.ui.list

import uk.cynoro.todone.data.Item

internal class ListScreenMarkNotDone8(
    private val viewModel: ListViewModel,
    private val item: Item,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.markNotDone(item.id)
    }
}
