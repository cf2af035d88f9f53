package uk.cynoro.todone.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shown when reminders cannot currently fire: either notifications are not allowed or exact
 * alarms are not allowed. Renders nothing when both checks pass, so it does not take up space
 * in the normal case.
 *
 * Two separate buttons, each visible only while its own permission is still missing.
 */
@Composable
fun ReminderPermissionBanner(
    notificationsAllowed: Boolean,
    exactAlarmsAllowed: Boolean,
    onFixNotifications: () -> Unit,
    onFixExactAlarms: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The early return emits no layout at all, so callers need no visibility wrapper, and one
    // missing permission is enough to show the banner.
    if (notificationsAllowed && exactAlarmsAllowed) return

    // The caller's modifier comes first so its placement wraps the whole banner, and background
    // precedes padding so the error colour fills the 16dp inset too.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.errorContainer)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "Todone cannot remind you yet",
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.onErrorContainer,
        )
        // The 12dp bottom gap separates this text from whichever button comes first.
        Text(
            text = "Turn these on so reminders actually go off.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onErrorContainer,
            modifier = Modifier.padding(top = 4.dp, bottom = 12.dp),
        )
        if (!notificationsAllowed) {
            Button(
                onClick = onFixNotifications,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp),
            ) {
                Text("Allow notifications")
            }
        }
        // Because padding follows height, the 8dp top gap is taken from within the 44dp height
        // rather than added to it.
        if (!exactAlarmsAllowed) {
            // Spaced from the notifications button only when that one is shown.
            Button(
                onClick = onFixExactAlarms,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp)
                    .padding(top = if (!notificationsAllowed) 8.dp else 0.dp),
            ) {
                Text("Allow reminders to go off on time")
            }
        }
    }
}
