/*
 * Maps any item to null, so all items share one content type.
 */
package uk.cynoro.todone.ui.list

import uk.cynoro.todone.data.Item

object ListScreenItemsNullContentType9 : Function1<Item, Nothing?> {
    override fun invoke(item: Item): Nothing? = null
}
