/*
 * Holds the fixed composable content for the settings screen: its title text and the back,
 * decrease and increase icons, each with a content description for screen readers.
 */
package uk.cynoro.todone.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * As an object, each lambda is created once and every caller shares that same instance.
 */
internal object ComposableSingletonsSettingsScreen {
    internal val titleText: @Composable () -> Unit =
        {
            Text("Settings")
        }

    /**
     * Uses the auto-mirrored arrow, so it points the other way in right-to-left layouts.
     */
    internal val backIcon: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.AutoMirrored.Default.ArrowBack,
                contentDescription = "Back",
            )
        }

    internal val decreaseIcon: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Default.Remove,
                contentDescription = "Decrease",
            )
        }

    internal val increaseIcon: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Default.Add,
                contentDescription = "Increase",
            )
        }
}
