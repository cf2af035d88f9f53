package uk.cynoro.todone.ui.list

// Returns null for every item.
object ListScreenItemsNullContentType13 : Function1<Any?, Void?> {
    /**
     * Always null, for any element and for a null input.
     */
    override fun invoke(item: Any?): Void? {
        return null
    }
}
