/*
 * Defines the fixed palette that Theme.kt maps onto Material 3 color roles. Each literal is an
 * ARGB value beginning with FF, so every color is fully opaque. The light and dark schemes share
 * several entries, so changing one value here can shift both themes at once.
 */
package uk.cynoro.todone.ui.theme

import androidx.compose.ui.graphics.Color

// Orange — brand accent (primary role)
val OrangeBrand           = Color(0xFFEC8519)
/**
 * Serves as primaryContainer in the light scheme and as onPrimaryContainer in the dark scheme.
 */
val OrangeContainerLight  = Color(0xFFFFDCB0)
/**
 * Used as onPrimaryContainer in light mode and as onPrimary in dark mode.
 */
val OrangeContainerDeep   = Color(0xFF4A2800)
val OrangeLight           = Color(0xFFFFB870)  // dark-mode specific
val OrangeContainerDark   = Color(0xFF7A3D00)  // dark-mode specific

// Umber — secondary role
val Umber                 = Color(0xFF7A5B3E)
/**
 * Shared by both schemes: secondaryContainer in light mode, onSecondaryContainer in dark mode.
 */
val UmberContainerLight   = Color(0xFFF0DEC4)
val UmberContainerDeep    = Color(0xFF2B1B0A)
val UmberLight            = Color(0xFFD9C2A0)  // dark-mode specific
val UmberContainerDark    = Color(0xFF5C4629)  // dark-mode specific
val UmberOnDark           = Color(0xFF3B2A15)  // dark-mode specific

// Gold — tertiary role
val Gold                  = Color(0xFF8C5B00)
/**
 * Follows the same pattern as the umber entry: tertiaryContainer in light mode,
 * onTertiaryContainer in dark mode.
 */
val GoldContainerLight    = Color(0xFFFFE3A8)
val GoldContainerDeep     = Color(0xFF2B1C00)
val GoldLight             = Color(0xFFF0C674)  // dark-mode specific
val GoldContainerDark     = Color(0xFF6B4A00)  // dark-mode specific
val GoldOnDark            = Color(0xFF3B2900)  // dark-mode specific

// Ink / text
val InkOnLight            = Color(0xFF2B1D0F)
val InkOnDark             = Color(0xFFEFE1D0)

// Backgrounds
val CreamBackground       = Color(0xFFFEF5E4)
val CreamContainer        = Color(0xFFF5EAD6)
val CreamContainerHigh    = Color(0xFFEEE0C4)
val CreamContainerHighest = Color(0xFFE8D8B8)
val CreamVariant          = Color(0xFFF0E4CC)
val OnCreamVariant        = Color(0xFF55493A)
val CreamOutline          = Color(0xFF85786A)
val CreamOutlineVariant   = Color(0xFFD8C9AE)

/**
 * Backs both background and surface in the dark scheme, as CreamBackground does in the light one.
 */
val DarkBackground        = Color(0xFF1F1710)
val DarkContainer         = Color(0xFF2A2118)
val DarkContainerHigh     = Color(0xFF362B20)
val DarkContainerHighest  = Color(0xFF423527)
val DarkVariant           = Color(0xFF3A2E22)
val OnDarkVariant         = Color(0xFFCBB89C)
val DarkOutline           = Color(0xFF8F8064)
val DarkOutlineVariant    = Color(0xFF4A3D2E)

// Error / destructive accent
val ErrorLight            = Color(0xFFBA1A1A)
val OnErrorLight          = Color(0xFFFFFFFF)
val ErrorContainerLight   = Color(0xFFFFDAD6)
val OnErrorContainerLight = Color(0xFF410002)
val ErrorDark             = Color(0xFFFFB4AB)
val OnErrorDark           = Color(0xFF690005)
val ErrorContainerDark    = Color(0xFF93000A)
val OnErrorContainerDark  = Color(0xFFFFDAD6)
