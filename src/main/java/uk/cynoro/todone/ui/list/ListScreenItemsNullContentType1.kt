package uk.cynoro.todone.ui.list

// Returns null for every item.
object ListScreenItemsNullContentType1 : Function1<Any?, Void?> {
    /**
     * Every input, null included, gives null, so no element has a value.
     */
    override fun invoke(item: Any?): Void? {
        return null
    }
}
