package uk.cynoro.todone.ui.list

import uk.cynoro.todone.data.Item

/** Maps an index in items to the content type of the item at that index. */
class ItemContentType(
    private val contentType: (Item) -> Any?,
    private val items: List<Item>,
) : Function1<Int, Any?> {
    /**
     * Throws IndexOutOfBoundsException when index falls outside items. The result may be null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
