/*
 * Content-type function that maps every item to the same null type.
 */
package uk.cynoro.todone.ui.list

import uk.cynoro.todone.data.Item

object ListScreenItemsNullContentType5 : Function1<Item, Nothing?> {
    override fun invoke(item: Item): Nothing? = null
}
