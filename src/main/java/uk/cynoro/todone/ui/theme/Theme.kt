package uk.cynoro.todone.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import uk.cynoro.common.ui.theme.CynoRoTheme

/**
 * Roles not named in this call keep the default values of lightColorScheme, so any role left out
 * still gets a color, though not one from this palette.
 */
private val LightColorScheme = lightColorScheme(
    primary                = OrangeBrand,
    onPrimary              = InkOnLight,
    primaryContainer       = OrangeContainerLight,
    onPrimaryContainer     = OrangeContainerDeep,
    secondary              = Umber,
    onSecondary            = Color.White,
    secondaryContainer     = UmberContainerLight,
    onSecondaryContainer   = UmberContainerDeep,
    tertiary               = Gold,
    onTertiary             = Color.White,
    tertiaryContainer      = GoldContainerLight,
    onTertiaryContainer    = GoldContainerDeep,
    background             = CreamBackground,
    onBackground           = InkOnLight,
    surface                = CreamBackground,
    onSurface              = InkOnLight,
    surfaceVariant         = CreamVariant,
    onSurfaceVariant       = OnCreamVariant,
    error              = ErrorLight,
    onError            = OnErrorLight,
    errorContainer     = ErrorContainerLight,
    onErrorContainer   = OnErrorContainerLight,
    outline            = CreamOutline,
    outlineVariant     = CreamOutlineVariant,
    // Light theme: elevated surfaces are DARKER than background
    surfaceContainer        = CreamContainer,
    surfaceContainerHigh    = CreamContainerHigh,
    surfaceContainerHighest = CreamContainerHighest,
)

/**
 * Sets the same roles as the light scheme, using the dark-mode entries for the accents. For
 * primary, secondary and tertiary, it reuses the light container shades as the on-container
 * colors.
 */
private val DarkColorScheme = darkColorScheme(
    primary               = OrangeLight,
    onPrimary             = OrangeContainerDeep,
    primaryContainer      = OrangeContainerDark,
    onPrimaryContainer    = OrangeContainerLight,
    secondary             = UmberLight,
    onSecondary           = UmberOnDark,
    secondaryContainer    = UmberContainerDark,
    onSecondaryContainer  = UmberContainerLight,
    tertiary              = GoldLight,
    onTertiary            = GoldOnDark,
    tertiaryContainer     = GoldContainerDark,
    onTertiaryContainer   = GoldContainerLight,
    background            = DarkBackground,
    onBackground          = InkOnDark,
    surface               = DarkBackground,
    onSurface             = InkOnDark,
    surfaceVariant        = DarkVariant,
    onSurfaceVariant      = OnDarkVariant,
    error              = ErrorDark,
    onError            = OnErrorDark,
    errorContainer     = ErrorContainerDark,
    onErrorContainer   = OnErrorContainerDark,
    outline            = DarkOutline,
    outlineVariant     = DarkOutlineVariant,
    // Dark theme: elevated surfaces are LIGHTER than background
    surfaceContainer        = DarkContainer,
    surfaceContainerHigh    = DarkContainerHigh,
    surfaceContainerHighest = DarkContainerHighest,
)

/**
 * darkTheme defaults to the system setting read during composition, so callers pass an explicit
 * value only to force a mode. What the chosen scheme then affects depends on what CynoRoTheme does
 * with it.
 */
@Composable
fun TodoneTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) = CynoRoTheme(
    colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme,
    content     = content,
)
