/*
 * Turns an index into the content type of items at that index, via contentType.
 */
package uk.cynoro.todone.ui.list

import uk.cynoro.todone.data.Item

class ListScreenItemContentType15(
    private val contentType: (Item) -> Any?,
    private val items: List<Item>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
