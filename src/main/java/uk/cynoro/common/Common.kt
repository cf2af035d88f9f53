package uk.cynoro.common

import androidx.compose.runtime.Composable

/** Placeholder composable; renders nothing. */
@Composable
fun CynoRoCommonPlaceholder() = Unit
