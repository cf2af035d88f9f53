/*
 * Shows a settings switch for crash-report consent, seeding local Compose state from
 * CrashReportingConsent and writing each toggle back to it.
 */
package uk.cynoro.common.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import uk.cynoro.common.crash.CrashReportingConsent

@Composable
fun CrashReportingToggle(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // The stored consent is read only when this first enters composition, so later changes made
    // elsewhere are not picked up.
    var enabled by remember { mutableStateOf(CrashReportingConsent.isEnabled(context)) }
    // Keyed on context so the callback is rebuilt only when the context changes.
    val onCheckedChange: (Boolean) -> Unit = remember(context) {
        { newValue ->
            enabled = newValue
            CrashReportingConsent.setEnabled(context, newValue)
        }
    }

    SettingsToggleRow(
        title = "Send anonymous crash reports",
        supportingText = "Helps fix bugs. No personal data is collected.",
        checked = enabled,
        onCheckedChange = onCheckedChange,
        modifier = modifier,
    )
}
