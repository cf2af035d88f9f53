/*
 * Builds the to-do list screen state by combining pending items (with their reminders) and done
 * items from the repository into one ListUiState. Pending items are split into overdue, upcoming
 * and undated groups. Marking an item done or not done updates the repository first, then cancels
 * or reschedules that item's reminders.
 */
package uk.cynoro.todone.ui.list

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import uk.cynoro.todone.TodoneApplication
import uk.cynoro.todone.data.Item
import uk.cynoro.todone.data.ItemWithReminders
import uk.cynoro.todone.data.Repository
import uk.cynoro.todone.reminders.ReminderRescheduler

class ListViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: Repository = (application as TodoneApplication).repository
    private val reminderRescheduler: ReminderRescheduler = (application as TodoneApplication).reminderRescheduler

    /**
     * Rebuilds whenever either flow emits and starts as an empty ListUiState. Collection stops
     * 5000 ms after the last subscriber leaves.
     */
    val uiState: StateFlow<ListUiState> = combine(
        repository.allPendingItemsWithReminders(),
        repository.doneItems()
    ) { pending, done ->
        buildUiState(pending, done)
    }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), ListUiState())

    init {
        viewModelScope.launch {
            repository.sweepDoneRetention()
        }
    }

    fun markDone(id: Long) {
        viewModelScope.launch {
            repository.markItemDone(id)
            reminderRescheduler.cancelItem(id)
            // The retention sweep runs after every mark-done, as well as once in init.
            repository.sweepDoneRetention()
        }
    }

    fun markNotDone(id: Long) {
        viewModelScope.launch {
            repository.markItemNotDone(id)
            reminderRescheduler.rescheduleItem(id)
        }
    }

    private fun buildUiState(
        pending: List<ItemWithReminders>,
        done: List<Item>
    ): ListUiState {
        // Today is read on each rebuild, so an item crosses into overdue only when a flow next
        // emits.
        val today = LocalDate.now()
        // Items without a due time sort as if due at noon
        val comparator = compareBy<ItemWithReminders>(
            { it.item.dueDate },
            { it.item.dueTime ?: LocalTime.NOON }
        )
        val (withDue, withoutDue) = pending.partition { it.item.dueDate != null }
        // An item due today counts as upcoming because isBefore is strict.
        val (overdue, upcoming) = withDue.partition { it.item.dueDate!!.isBefore(today) }

        // reminderCounts holds only pending items, keyed by id.
        return ListUiState(
            overdueItems = overdue.sortedWith(comparator).map { it.item },
            upcomingDatedItems = upcoming.sortedWith(comparator).map { it.item },
            undatedItems = withoutDue.sortedBy { it.item.createdAt }.map { it.item },
            doneItems = done,
            reminderCounts = pending.associate { it.item.id to it.reminders.size }
        )
    }
}
