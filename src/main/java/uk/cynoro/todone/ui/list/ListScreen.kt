/*
 * Draws the to-do list screen from the ListViewModel's collected uiState. The state splits into
 * overdue, upcoming, undated and done lists, each shown as a keyed section of a lazy column.
 * Pending rows are built by row content classes such as OverdueItemRowContent. Each gets the view
 * model, coroutine scope, snackbar state and the live State, then calls ItemRow, which composes
 * ItemRowLayout through the caller's composer. Done rows go through DoneItemRow and
 * DoneItemRowLayout the same way. Both layouts share CheckRow as their frame, with the checkbox on
 * the left and the text column filling the rest.
 */
@file:JvmName("ListScreenComposables")

package uk.cynoro.todone.ui.list

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import java.time.LocalDate
import uk.cynoro.common.ui.components.SwipeableSnackbarHost
import uk.cynoro.todone.data.Item
import uk.cynoro.todone.ui.components.ReminderPermissionBanner
import uk.cynoro.todone.ui.util.DueDateFormatter

/**
 * The main screen: the items of [ListViewModel] in the sections "Due" (overdue first, then
 * upcoming), "No date" and "Done", with the permission banner above them and an "Add" button.
 * Marking an item done shows a snackbar whose "Undo" brings it back.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
@Composable
fun ListScreen(
    onAddItem: () -> Unit,
    onEditItem: (Item) -> Unit,
    onOpenSettings: () -> Unit,
    notificationPermissionGranted: Boolean,
    exactAlarmsAllowed: Boolean,
    onFixNotifications: () -> Unit,
    onFixExactAlarms: () -> Unit,
) {
    // viewModel() returns the ListViewModel held by the nearest ViewModelStoreOwner, so the same
    // instance survives recomposition and is shared by every row content object built below.
    val viewModel: ListViewModel = viewModel()
    // The State object itself is kept: the row classes read it when they compose.
    val uiState = viewModel.uiState.collectAsState()
    // The scope is tied to this composition and passed to the pending-row content, so coroutines
    // launched from a row are cancelled once the screen leaves composition.
    val scope = rememberCoroutineScope()
    // remember keeps one SnackbarHostState across recompositions. The scaffold's host and the
    // pending rows then show and read the same snackbar queue.
    val snackbarHostState = remember { SnackbarHostState() }
    // Read on each composition, so due labels follow the date after midnight.
    val today = LocalDate.now()
    // This snapshot only decides which sections and counts the lazy column builds. The rows still
    // read uiState on their own, for example for reminderCounts.
    val state = uiState.value

    // The top bar's action opens settings and the floating button adds an item. The snackbar host
    // is swipeable and shows snackbars from snackbarHostState.
    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsListScreen.titleText,
                actions = {
                    IconButton(onClick = onOpenSettings, content = ComposableSingletonsListScreen.settingsIcon)
                },
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                text = ComposableSingletonsListScreen.addLabel,
                icon = ComposableSingletonsListScreen.addIcon,
                onClick = onAddItem,
            )
        },
        snackbarHost = { SwipeableSnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
        ) {
            // The banner is always composed above the list or the empty message and receives both
            // permission flags with their fix callbacks.
            ReminderPermissionBanner(
                notificationPermissionGranted,
                exactAlarmsAllowed,
                onFixNotifications,
                onFixExactAlarms,
            )
            // When the state reports nothing to show, a centred message takes the remaining height
            // through weight(1f) instead of an empty lazy column.
            if (state.isEmpty) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(24.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "Nothing to do. Tap Add to make an item.",
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                    )
                }
            } else {
                // The bottom padding keeps the last row clear of the Add button.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentPadding = PaddingValues(bottom = 88.dp),
                ) {
                    // Each list is read once per build of the lazy content. The item counts and
                    // key lambdas below all work on these same list objects.
                    val overdue = state.overdueItems
                    val upcoming = state.upcomingDatedItems
                    val undated = state.undatedItems
                    val done = state.doneItems
                    // Pending rows are keyed by id and done rows by "done-<id>": the pending and
                    // done queries emit separately, so one item may briefly sit in both lists.
                    if (overdue.isNotEmpty() || upcoming.isNotEmpty()) {
                        // The Due header appears when either the overdue or the upcoming list has
                        // entries. With 2 overdue and 0 upcoming, the header plus 2 overdue rows
                        // are emitted and the upcoming items call adds nothing.
                        item(key = "header-due", content = ComposableSingletonsListScreen.dueHeader)
                        // Overdue rows come first. Their content object passes isOverdue = true,
                        // which colours the due label with the theme's error colour.
                        items(
                            count = overdue.size,
                            key = ListScreenItemKey2({ it.id }, overdue),
                            contentType = ListScreenItemContentType3(ListScreenItemsNullContentType1, overdue),
                            itemContent = OverdueItemRowContent(
                                overdue, today, viewModel, scope, onEditItem, uiState, snackbarHostState,
                            ) as @Composable LazyItemScope.(Int) -> Unit,
                        )
                        // Upcoming rows follow the overdue ones under the same header, with
                        // isOverdue = false, so their due label uses onSurfaceVariant.
                        items(
                            count = upcoming.size,
                            key = ItemKey({ it.id }, upcoming),
                            contentType = ItemContentType(ListScreenItemsNullContentType5, upcoming),
                            itemContent = UpcomingItemRowContent(
                                upcoming, today, viewModel, scope, onEditItem, uiState, snackbarHostState,
                            ) as @Composable LazyItemScope.(Int) -> Unit,
                        )
                    }
                    // The No date section and its header are left out entirely when no undated
                    // items exist.
                    if (undated.isNotEmpty()) {
                        item(key = "header-no-date", content = ComposableSingletonsListScreen.noDateHeader)
                        items(
                            count = undated.size,
                            key = ListScreenItemKey10({ it.id }, undated),
                            contentType = ListScreenItemContentType11(ListScreenItemsNullContentType9, undated),
                            itemContent = ListScreenItemContent12(
                                undated, today, viewModel, scope, onEditItem, uiState, snackbarHostState,
                            ) as @Composable LazyItemScope.(Int) -> Unit,
                        )
                    }
                    // The done content object receives only the list, today and the view model. It
                    // gets no coroutine scope, snackbar state or edit callback.
                    if (done.isNotEmpty()) {
                        item(key = "header-done", content = ComposableSingletonsListScreen.doneHeader)
                        items(
                            count = done.size,
                            key = ListScreenItemKey14({ "done-${it.id}" }, done),
                            contentType = ListScreenItemContentType15(ListScreenItemsNullContentType13, done),
                            itemContent = ListScreenItemContent16(
                                done, today, viewModel,
                            ) as @Composable LazyItemScope.(Int) -> Unit,
                        )
                    }
                }
            }
        }
    }
}

/**
 * One pending row, composed through the caller's [composer] (the row classes are not
 * @Composable). [changed] is not read: the row's content lambda is new on every call, so it
 * always runs.
 */
@Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
fun ItemRow(
    item: Item,
    isOverdue: Boolean,
    reminderCount: Int,
    today: LocalDate,
    onMarkDone: () -> Unit,
    onEdit: () -> Unit,
    composer: Composer,
    changed: Int,
) {
    // The composable lambda is invoked as a plain function of the composer and a changed value of
    // 1. ItemRowLayout therefore composes into the same composer the lazy row was given.
    val content: @Composable () -> Unit = {
        ItemRowLayout(item, isOverdue, reminderCount, today, onMarkDone, onEdit)
    }
    (content as Function2<Composer, Int, Unit>).invoke(composer, 1)
}

/**
 * One Done row, composed through the caller's [composer] like [ItemRow]. [item] must be done
 * (doneAt set).
 */
@Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
fun DoneItemRow(
    item: Item,
    today: LocalDate,
    onMarkNotDone: () -> Unit,
    composer: Composer,
    changed: Int,
) {
    // Invoked the same way as in ItemRow, composing DoneItemRowLayout into the caller's composer
    // with a changed value of 1.
    val content: @Composable () -> Unit = {
        DoneItemRowLayout(item, today, onMarkNotDone)
    }
    (content as Function2<Composer, Int, Unit>).invoke(composer, 1)
}

/** A section title ("Due", "No date", "Done") above its rows. */
@Composable
fun SectionHeader(text: String) {
    // The bottom padding is 4dp against 16dp on the other sides, which keeps the title close to
    // the rows it introduces.
    Text(
        text = text,
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 4.dp),
    )
}

/**
 * Lays out a pending row: the title, then an optional due label, then an optional reminder count
 * line, all inside CheckRow's text column.
 */
@Composable
private fun ItemRowLayout(
    item: Item,
    isOverdue: Boolean,
    reminderCount: Int,
    today: LocalDate,
    onMarkDone: () -> Unit,
    onEdit: () -> Unit,
) {
    // The whole row opens the item; the checkbox alone marks it done.
    CheckRow(
        checked = false,
        checkDescription = "Mark done",
        onCheck = onMarkDone,
        modifier = Modifier.clickable(onClick = onEdit),
    ) {
        Text(
            text = item.title,
            style = MaterialTheme.typography.bodyLarge,
        )
        // The label is skipped entirely when the formatter returns null for this item's date, time
        // and today.
        val dueLabel = DueDateFormatter.formatDueLabel(item.dueDate, item.dueTime, today)
        if (dueLabel != null) {
            // For overdue rows the label takes the error colour, and for the rest
            // onSurfaceVariant.
            Text(
                text = dueLabel,
                style = MaterialTheme.typography.bodySmall,
                color = if (isOverdue) {
                    MaterialTheme.colorScheme.error
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
            )
        }
        // With reminderCount 0 no line is drawn, 1 gives "1 reminder", and 3 gives "3 reminders".
        if (reminderCount > 0) {
            Text(
                text = if (reminderCount == 1) "1 reminder" else "$reminderCount reminders",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Lays out a done row: a checked box whose action is marking the item not done, a struck-through
 * title and a done label built from doneAt.
 */
@Composable
private fun DoneItemRowLayout(
    item: Item,
    today: LocalDate,
    onMarkNotDone: () -> Unit,
) {
    // No modifier is passed here, so unlike pending rows the row itself has no click handler and
    // only the checkbox reacts.
    CheckRow(checked = true, checkDescription = "Mark not done", onCheck = onMarkNotDone) {
        Text(
            text = item.title,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textDecoration = TextDecoration.LineThrough,
        )
        // Done items always carry doneAt.
        Text(
            text = DueDateFormatter.formatDoneLabel(item.doneAt!!, today),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** A row's frame: a checkbox described by [checkDescription] that calls [onCheck], then [content]. */
@Composable
private fun CheckRow(
    checked: Boolean,
    checkDescription: String,
    onCheck: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The caller's modifier is applied before the padding, so a clickable passed in covers the
    // whole padded row, not just its inner content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(modifier)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The new checked value is ignored and onCheck is called on every toggle. The content
        // description gives the checkbox its spoken action label.
        Checkbox(
            checked = checked,
            onCheckedChange = { onCheck() },
            modifier = Modifier.semantics { contentDescription = checkDescription },
        )
        // weight(1f) gives the text column all the width left after the checkbox, so long titles
        // wrap instead of pushing the row wider.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 8.dp),
            content = content,
        )
    }
}
