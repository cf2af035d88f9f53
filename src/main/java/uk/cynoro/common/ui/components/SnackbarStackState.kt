package uk.cynoro.common.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Manages a stack of snackbar items.
 *
 * Call [show] to enqueue a new snackbar.
 * Call [dismiss] to remove a specific item.
 */
class SnackbarStackState {

    data class Item(
        val id: Long,
        val message: String,
        val actionLabel: String?,
        val onAction: (() -> Unit)?,
    )

    /**
     * A snapshot list, so composables reading it recompose when items are added or removed.
     */
    internal val items: SnapshotStateList<Item> = mutableStateListOf<Item>()

    /** Whether the stack is shown expanded. */
    internal var extended by mutableStateOf(false)

    private var nextId = 0L

    /**
     * Adds a new snackbar to the stack.
     * @return the id of the new item, useful for targeted dismissal.
     */
    fun show(message: String, actionLabel: String? = null, onAction: (() -> Unit)? = null): Long {
        // Pre-increment makes the first id 1. Ids are never reused, even after clear, so a stale
        // id never matches a newer item.
        val id = ++nextId
        items.add(Item(id, message, actionLabel, onAction))
        return id
    }

    /**
     * Removes the snackbar with the given [id].
     * If the last item is removed, [extended] is also reset to false.
     */
    fun dismiss(id: Long) {
        // An unknown or already dismissed id removes nothing.
        items.removeAll { it.id == id }
        if (items.isEmpty()) extended = false
    }

    /** Removes all snackbars and collapses the stack. */
    fun clear() {
        items.clear()
        extended = false
    }

    val count: Int get() = items.size
    val isEmpty: Boolean get() = items.isEmpty()
}
