/*
 * Wraps the Material 3 SnackbarHost so each queued message from the given host state is drawn as a
 * standard Snackbar.
 */
package uk.cynoro.common.ui.components

import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

/**
 * Hosts the snackbars shown through [state].
 */
@Composable
fun SwipeableSnackbarHost(state: SnackbarHostState) {
    SnackbarHost(hostState = state) { data ->
        Snackbar(snackbarData = data)
    }
}
