/*
 * Maps a lazy-list index to the content type that contentType gives for the item there.
 */
package uk.cynoro.todone.ui.list

import uk.cynoro.todone.data.Item

class ListScreenItemContentType11(
    private val contentType: (Item) -> Any?,
    private val items: List<Item>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
