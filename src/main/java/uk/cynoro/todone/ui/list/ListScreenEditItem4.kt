/*
 * Zero-argument callback that passes the item it was built with to onEditItem on every invoke.
 */
package uk.cynoro.todone.ui.list

import uk.cynoro.todone.data.Item

internal class ListScreenEditItem4(
    private val onEditItem: (Item) -> Unit,
    private val item: Item,
) : Function0<Unit> {
    override fun invoke() {
        onEditItem(item)
    }
}
