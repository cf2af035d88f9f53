/*
 * Deferred edit action: each invoke calls onEditItem with the captured item.
 */
package uk.cynoro.todone.ui.list

import uk.cynoro.todone.data.Item

internal class ListScreenEditItem6(
    private val onEditItem: (Item) -> Unit,
    private val item: Item,
) : Function0<Unit> {
    override fun invoke() {
        onEditItem(item)
    }
}
