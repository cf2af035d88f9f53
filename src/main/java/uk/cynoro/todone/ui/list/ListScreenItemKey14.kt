/*
 * Gives the lazy list a key per index by applying key to items at that index.
 */
package uk.cynoro.todone.ui.list

import uk.cynoro.todone.data.Item

class ListScreenItemKey14(
    private val key: (Item) -> Any,
    private val items: List<Item>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
