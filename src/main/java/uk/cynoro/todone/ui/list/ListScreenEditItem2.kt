/*
 * Zero-argument callback that hands its captured item to onEditItem each time it is invoked.
 */
package uk.cynoro.todone.ui.list

import uk.cynoro.todone.data.Item

internal class ListScreenEditItem2(
    private val onEditItem: (Item) -> Unit,
    private val item: Item,
) : Function0<Unit> {
    override fun invoke() {
        onEditItem(item)
    }
}
