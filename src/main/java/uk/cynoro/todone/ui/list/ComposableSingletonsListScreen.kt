package uk.cynoro.todone.ui.list

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Each lambda is built once when this object initialises, so every recomposition receives the same
 * instance and callers can skip slots whose content lambda is unchanged. None of them captures
 * parameters or state; anything needing per-call values cannot live here.
 */
internal object ComposableSingletonsListScreen {

    // -----------------------------------------------------------------------
    // Normal-state lambdas — evaluated once, reused on every recomposition.
    // -----------------------------------------------------------------------

    /** Title text */
    val titleText: @Composable () -> Unit = {
        Text("Todone")
    }

    /** Settings icon */
    val settingsIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Settings, "Settings")
    }

    /** "Add" label */
    val addLabel: @Composable () -> Unit = {
        Text("Add")
    }

    /** Add icon, without content description */
    val addIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Add, null)
    }

    // -----------------------------------------------------------------------
    // Scoped LazyColumn item-content lambdas.
    // -----------------------------------------------------------------------

    /** "Due" section header item */
    val dueHeader: @Composable (LazyItemScope.() -> Unit) = {
        SectionHeader("Due")
    }

    /** "No date" section header item */
    val noDateHeader: @Composable (LazyItemScope.() -> Unit) = {
        SectionHeader("No date")
    }

    /** "Done" section header item — uses a Box with surface-container background */
    val doneHeader: @Composable (LazyItemScope.() -> Unit) = {
        Box(
            Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surfaceContainerHigh),
            contentAlignment = Alignment.TopStart,
        ) {
            // Only the "Done" header sits in a full-width box with surfaceContainerHigh behind it.
            // The colour is read at composition, so it follows the current theme.
            SectionHeader("Done")
        }
    }
}
