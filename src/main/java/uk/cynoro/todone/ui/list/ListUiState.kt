/*
 * Holds the list screen's items in four groups plus reminder counts keyed by item id; isEmpty
 * ignores reminderCounts and is true only when all four lists are empty.
 */
package uk.cynoro.todone.ui.list

import uk.cynoro.todone.data.Item

data class ListUiState(
    val overdueItems: List<Item> = emptyList(),
    val upcomingDatedItems: List<Item> = emptyList(),
    val undatedItems: List<Item> = emptyList(),
    val doneItems: List<Item> = emptyList(),
    val reminderCounts: Map<Long, Int> = emptyMap()
) {
    val isEmpty: Boolean
        get() = overdueItems.isEmpty() &&
            upcomingDatedItems.isEmpty() &&
            undatedItems.isEmpty() &&
            doneItems.isEmpty()
}
