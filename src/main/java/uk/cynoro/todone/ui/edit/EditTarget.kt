package uk.cynoro.todone.ui.edit

import uk.cynoro.todone.data.Item

/**
 * What [EditItemViewModel] is editing. Either an existing item (saved via update) or a fresh
 * row (starts blank and saves via insert).
 */
sealed interface EditTarget {
    /**
     * Has no item, and so no id, until save inserts one.
     */
    data object New : EditTarget

    /**
     * The item as it was loaded; save copies from it.
     */
    data class Existing(val item: Item) : EditTarget
}
