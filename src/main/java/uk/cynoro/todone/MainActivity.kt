/*
 * Hosts the app's single Compose tree and switches between the item list, an edit sheet and a
 * settings screen using plain remembered state instead of a navigation library. Flags for
 * notification permission and exact-alarm permission are read at first composition, refreshed on
 * every resume and updated by the permission launcher's result. The list and settings screens get
 * the same flags and the same callbacks to request or fix each permission. On Android 13 and
 * later, a missing notification permission is requested once when the tree first enters
 * composition.
 */
package uk.cynoro.todone

import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import uk.cynoro.todone.reminders.ReminderPermissions
import uk.cynoro.todone.ui.edit.EditItemSheet
import uk.cynoro.todone.ui.edit.EditTarget
import uk.cynoro.todone.ui.list.ListScreen
import uk.cynoro.todone.ui.settings.SettingsScreen
import uk.cynoro.todone.ui.theme.TodoneTheme

/**
 * The launcher activity: shows [AppRoot] inside [TodoneTheme].
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            TodoneTheme {
                AppRoot()
            }
        }
    }
}

/**
 * A null editTarget means no sheet is shown; the add callback sets EditTarget.New and the edit
 * callback sets EditTarget.Existing carrying the tapped item.
 */
@Composable
fun AppRoot() {
    // Navigation state.
    var editTarget by remember { mutableStateOf<EditTarget?>(null) }
    var showSettings by remember { mutableStateOf(false) }

    // Permission state, passed to the list and settings screens.
    val context = LocalContext.current
    // remember evaluates the check only on first composition, so this value would go stale after a
    // change in system settings without the resume observer below.
    var notificationPermissionGranted by remember {
        mutableStateOf(ReminderPermissions.hasNotificationPermission(context))
    }
    var exactAlarmsAllowed by remember {
        mutableStateOf(ReminderPermissions.canScheduleExactAlarms(context))
    }

    // Permission launcher for POST_NOTIFICATIONS.
    val notificationLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        notificationPermissionGranted = granted
    }

    // Re-check permissions whenever the activity returns to the foreground.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on lifecycleOwner so that a new owner gets a fresh observer, while onDispose removes
    // the old one.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Resume is the only refresh path after onFixExactAlarms opens system settings,
                // because startActivity returns no result here.
                notificationPermissionGranted = ReminderPermissions.hasNotificationPermission(context)
                exactAlarmsAllowed = ReminderPermissions.canScheduleExactAlarms(context)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    LaunchedEffect(Unit) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices
        // skip the launch; LaunchedEffect(Unit) keeps recompositions from prompting again.
        if (!notificationPermissionGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    ListScreen(
        onAddItem = { editTarget = EditTarget.New },
        onEditItem = { item -> editTarget = EditTarget.Existing(item) },
        onOpenSettings = { showSettings = true },
        notificationPermissionGranted = notificationPermissionGranted,
        exactAlarmsAllowed = exactAlarmsAllowed,
        onFixNotifications = {
            notificationLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
        },
        onFixExactAlarms = {
            context.startActivity(ReminderPermissions.exactAlarmSettingsIntent(context))
        },
    )

    // Edit sheet shown over the list while an item is being added or edited.
    editTarget?.let { target ->
        EditItemSheet(
            target = target,
            onDismiss = { editTarget = null },
        )
    }

    // showSettings and editTarget are independent, so the settings screen and the edit sheet can
    // both be composed at once.
    if (showSettings) {
        SettingsScreen(
            notificationPermissionGranted = notificationPermissionGranted,
            exactAlarmsAllowed = exactAlarmsAllowed,
            onRequestNotificationPermission = {
                notificationLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
            },
            onOpenExactAlarmSettings = {
                context.startActivity(ReminderPermissions.exactAlarmSettingsIntent(context))
            },
            onBack = { showSettings = false },
        )
    }
}
