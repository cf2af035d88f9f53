/*
 * Shows the settings from SettingsViewModel's collected uiState: reminder presets, two Done
 * retention steppers, permission status rows, the crash-report toggle and the about content.
 * Preset toggles and stepper values go straight to the view model's methods. The permission rows
 * only call the caller's callbacks, and only show a button while that permission is missing. The
 * top bar's back icon and system back both call onBack.
 */
package uk.cynoro.todone.ui.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import uk.cynoro.common.ui.components.CrashReportingToggle
import uk.cynoro.common.ui.components.CynoRoAboutContent
import uk.cynoro.todone.ui.components.ReminderPresetChips

/**
 * Full-window settings screen: default reminder offsets, Done retention, the two reminder
 * permissions, crash-report consent and About. It is drawn over the list screen, so the Scaffold
 * fills the window and is opaque, and system back calls [onBack].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    notificationPermissionGranted: Boolean,
    exactAlarmsAllowed: Boolean,
    onRequestNotificationPermission: () -> Unit,
    onOpenExactAlarmSettings: () -> Unit,
    onBack: () -> Unit,
) {
    // viewModel() returns the SettingsViewModel held by the nearest ViewModelStoreOwner, so its
    // state persists across recompositions.
    val viewModel: SettingsViewModel = viewModel()
    // Reading through the delegate subscribes this composition, so every new uiState value
    // recomposes the screen with fresh counts and selections.
    val state by viewModel.uiState.collectAsState()

    // While this screen is composed, system back is consumed here and routed to onBack.
    BackHandler(onBack = onBack)

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = ComposableSingletonsSettingsScreen.titleText,
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsSettingsScreen.backIcon)
                },
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The column's spacedBy(8.dp) plus SectionTitle's 16dp top padding separate each
            // section from the one above it.
            SectionTitle("Default reminders")
            // The chips show the current default offsets as selected. Each toggle is handed to the
            // view model, and the new selection arrives through state.
            ReminderPresetChips(
                selected = state.defaultReminderOffsets,
                onToggle = viewModel::toggleDefaultReminderOffset,
            )

            SectionTitle("Done items")
            // With a count of 5 the row reads "5 items". The stepper's buttons send 4 or 6 to
            // setDoneRetentionCount.
            SettingRow(title = "Keep the newest", value = "${state.doneRetentionCount} items") {
                Stepper(state.doneRetentionCount, viewModel::setDoneRetentionCount)
            }
            // Same pattern for days: at 0 days only the increase button is enabled and sends 1.
            SettingRow(title = "Keep for", value = "${state.doneRetentionDays} days") {
                Stepper(state.doneRetentionDays, viewModel::setDoneRetentionDays)
            }

            SectionTitle("Permissions")
            // When the permission is granted, the actions lambda emits nothing and the row shows
            // only its title and "Allowed".
            SettingRow(
                title = "Notifications",
                value = if (notificationPermissionGranted) "Allowed" else "Not allowed",
            ) {
                if (!notificationPermissionGranted) {
                    TextButton(onClick = onRequestNotificationPermission) { Text("Allow") }
                }
            }
            // The button here only opens the system settings through the callback. The
            // exactAlarmsAllowed flag comes from the caller.
            SettingRow(
                title = "Exact alarms",
                value = if (exactAlarmsAllowed) "Allowed" else "Not allowed",
            ) {
                if (!exactAlarmsAllowed) {
                    TextButton(onClick = onOpenExactAlarmSettings) { Text("Open settings") }
                }
            }

            CrashReportingToggle()

            // CynoRoAboutContent sizes itself from BoxWithConstraints' maxHeight, which is
            // infinite inside this scrolling column, so it needs a fixed height.
            CynoRoAboutContent(
                appSlug = "todone",
                feedbackSubject = "Todone feedback",
                modifier = Modifier
                    .fillMaxWidth()
                    .height(640.dp),
            )
        }
    }
}

/**
 * A section heading in the primary colour, with extra top padding to split groups of rows.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.titleMedium,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(top = 16.dp),
    )
}

/**
 * One settings line: [title] over [value] on the left, and [actions] (buttons, possibly none)
 * at the end.
 */
@Composable
private fun SettingRow(
    title: String,
    value: String,
    actions: @Composable RowScope.() -> Unit,
) {
    // The weighted text column takes all free width, which pushes any actions to the row's end. If
    // actions emit nothing, the text fills the row.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(text = title, style = MaterialTheme.typography.bodyLarge)
            Text(
                text = value,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        actions()
    }
}

/** "Decrease" and "Increase" buttons that hand [onChange] [value] less or plus one, not below 0. */
@Composable
private fun Stepper(value: Int, onChange: (Int) -> Unit) {
    // Decrease is disabled at 0, so it never sends a negative value: from 3 it sends 2, and from 0
    // it cannot be pressed. Increase is always enabled.
    IconButton(
        onClick = { onChange(value - 1) },
        enabled = value > 0,
        content = ComposableSingletonsSettingsScreen.decreaseIcon,
    )
    IconButton(
        onClick = { onChange(value + 1) },
        content = ComposableSingletonsSettingsScreen.increaseIcon,
    )
}
