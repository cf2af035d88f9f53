package uk.cynoro.todone.ui.list

import uk.cynoro.todone.data.Item

/** Maps an index in items to the key of the item at that index. */
class ItemKey(
    private val key: (Item) -> Any,
    private val items: List<Item>,
) : Function1<Int, Any> {
    /**
     * Throws IndexOutOfBoundsException when index falls outside items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
