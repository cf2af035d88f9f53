/*
 * Turns a lazy-list index into the key that key returns for the item there.
 */
package uk.cynoro.todone.ui.list

import uk.cynoro.todone.data.Item

class ListScreenItemKey10(
    private val key: (Item) -> Any,
    private val items: List<Item>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
