package uk.cynoro.common.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Applies [colorScheme] to [content] through MaterialTheme; typography and shapes keep
 * Material's defaults.
 */
@Composable
fun CynoRoTheme(
    colorScheme: ColorScheme,
    content: @Composable () -> Unit,
) {
    MaterialTheme(
        colorScheme = colorScheme,
        content = content,
    )
}
