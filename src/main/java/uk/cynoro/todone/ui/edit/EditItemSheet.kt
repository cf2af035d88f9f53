/*
 * Shows a modal bottom sheet whose fields all read one EditItemViewModel state and send every edit
 * straight back to it, so the view model, not the composable, holds the draft. The view model
 * lives in a ViewModelStore made for the current target and cleared when the sheet goes away.
 * Dates and times reach the picker buttons as epoch milliseconds and come back through the
 * toLocalDate and toLocalTime helpers. Deleting takes two steps: requestDelete raises a flag that
 * shows a confirm dialog, whose confirm runs delete and whose cancel calls cancelDelete.
 */
package uk.cynoro.todone.ui.edit

import android.app.Application
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import java.time.LocalDate
import java.time.LocalTime
import uk.cynoro.common.ui.components.DatePickerButton
import uk.cynoro.common.ui.components.TimePickerButton
import uk.cynoro.todone.ui.components.ReminderPresetChips
import uk.cynoro.todone.ui.util.toEpochMs
import uk.cynoro.todone.ui.util.toEpochMsOnArbitraryDay
import uk.cynoro.todone.ui.util.toLocalDate
import uk.cynoro.todone.ui.util.toLocalTime

/**
 * Bottom sheet for adding ([EditTarget.New]) or editing ([EditTarget.Existing]) an item: title,
 * notes, due date and time, reminder chips, Save and (for an existing item) Delete.
 *
 * [onDismiss] is called when the sheet is dismissed and after a successful save or delete.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun EditItemSheet(target: EditTarget, onDismiss: () -> Unit) {
    // A store per opening of the sheet, cleared when it leaves composition, so a reopened sheet
    // never reuses a stale model.
    val application = LocalContext.current.applicationContext as Application
    val store = remember(target) { ViewModelStore() }
    // Keyed on the store, so a new target, which remembers a new store, also clears the old one
    // rather than only on leaving composition.
    DisposableEffect(store) { onDispose { store.clear() } }
    val viewModel = remember(store) {
        // The provider returns the store's existing EditItemViewModel if there is one and
        // otherwise builds it from the factory with this target, so recomposition keeps the same
        // model.
        ViewModelProvider(store, EditItemViewModelFactory(application, target))[EditItemViewModel::class.java]
    }
    // Every new uiState value recomposes the sheet, and all fields below read from this one
    // snapshot.
    val state by viewModel.uiState.collectAsState()

    // A swipe or outside tap calls onDismiss without calling save; skipPartiallyExpanded opens the
    // sheet at full height instead of half.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        // Scrolls so lower controls such as Save stay reachable when the content is taller than
        // the sheet.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The field shows state.title, so a typed character appears only after updateTitle has
            // put it into the state.
            OutlinedTextField(
                value = state.title,
                onValueChange = viewModel::updateTitle,
                label = ComposableSingletonsEditItemSheet.titleLabel,
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // No singleLine here, so notes can span several lines.
            OutlinedTextField(
                value = state.notes,
                onValueChange = viewModel::updateNotes,
                label = ComposableSingletonsEditItemSheet.notesLabel,
                modifier = Modifier.fillMaxWidth(),
            )

            // Due date and time. A local copy, since the delegated state cannot be smart-cast.
            val dueDate = state.dueDate
            // Wraps the picker buttons onto another line when the width runs out.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // With no date only the date button is offered, opening on today; time and clear
                // appear once a date is set.
                if (dueDate == null) {
                    // Centred so the label lines up with the taller button beside it.
                    Text(text = "No date", modifier = Modifier.align(Alignment.CenterVertically))
                    DatePickerButton(
                        currentMs = LocalDate.now().toEpochMs(),
                        onConfirm = { viewModel.updateDueDate(it.toLocalDate()) },
                        title = "Due date",
                    )
                } else {
                    // Opens on the current due date; the chosen ms is turned back into a LocalDate
                    // before updateDueDate.
                    DatePickerButton(
                        currentMs = dueDate.toEpochMs(),
                        onConfirm = { viewModel.updateDueDate(it.toLocalDate()) },
                        title = "Due date",
                    )
                    // Without a time the button shows noon, the time reminders count from.
                    TimePickerButton(
                        currentMs = (state.dueTime ?: LocalTime.NOON).toEpochMsOnArbitraryDay(),
                        onConfirm = { viewModel.updateDueTime(it.toLocalTime()) },
                        title = "Due time",
                    )
                    // Setting the date to null sends the row back to the "No date" branch on the
                    // next state.
                    TextButton(
                        onClick = { viewModel.updateDueDate(null) },
                        content = ComposableSingletonsEditItemSheet.clearDateLabel,
                    )
                }
            }

            // Reminder chips, usable only while the item has a due date.
            ReminderPresetChips(
                selected = state.reminderOffsets,
                onToggle = viewModel::toggleReminderOffset,
                enabled = state.remindersEnabled,
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Delete is shown only for an item being edited, never for a new one.
                if (!state.isNew) {
                    TextButton(
                        onClick = viewModel::requestDelete,
                        content = ComposableSingletonsEditItemSheet.deleteItemLabel,
                    )
                }
                // Takes all spare width, so Save sits at the right end whether or not Delete is
                // shown.
                Spacer(modifier = Modifier.weight(1f))
                // The sheet stays open after the tap until the view model calls onDismiss.
                Button(
                    onClick = { viewModel.save(onDismiss) },
                    enabled = state.canSave,
                    content = ComposableSingletonsEditItemSheet.saveLabel,
                )
            }
        }
    }

    if (state.showDeleteConfirm) {
        // Drawn outside the bottom sheet so it appears over it; tapping outside cancels just like
        // the Cancel button.
        AlertDialog(
            onDismissRequest = viewModel::cancelDelete,
            title = ComposableSingletonsEditItemSheet.deleteConfirmTitle,
            text = ComposableSingletonsEditItemSheet.deleteConfirmText,
            confirmButton = {
                TextButton(
                    onClick = { viewModel.delete(onDismiss) },
                    content = ComposableSingletonsEditItemSheet.deleteLabel,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = viewModel::cancelDelete,
                    content = ComposableSingletonsEditItemSheet.cancelLabel,
                )
            },
        )
    }
}
