/*
 * Maps an index to its item, then returns that item's key from key.
 */
package uk.cynoro.todone.ui.list

import uk.cynoro.todone.data.Item

class ListScreenItemKey2(
    private val key: (Item) -> Any,
    private val items: List<Item>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
