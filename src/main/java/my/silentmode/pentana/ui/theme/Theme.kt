/*
 * Picks a Material 3 color scheme, wraps it with the app's shapes and typography, and supplies an
 * extra palette through a composition local. PentanaTheme chooses between a wallpaper-derived
 * dynamic scheme and the two fixed schemes defined here. The choice depends on the dark flag, the
 * dynamicColor flag and the running SDK level. The extended palette follows only the dark flag, so
 * content reads MaterialTheme colors and LocalPentanaColors from the same light or dark mode.
 */
package my.silentmode.pentana.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext

/**
 * Fixed light palette. Background and surface share one color, and any role not listed keeps its
 * lightColorScheme default.
 */
private val LightScheme = lightColorScheme(
    primary = PrimaryL,
    onPrimary = OnPrimaryL,
    primaryContainer = PrimaryContainerL,
    onPrimaryContainer = OnPrimaryContainerL,
    secondary = SecondaryL,
    onSecondary = OnSecondaryL,
    secondaryContainer = SecondaryContainerL,
    onSecondaryContainer = OnSecondaryContainerL,
    tertiary = TertiaryL,
    tertiaryContainer = TertiaryContainerL,
    onTertiaryContainer = OnTertiaryContainerL,
    background = SurfaceL,
    onBackground = OnSurfaceL,
    surface = SurfaceL,
    onSurface = OnSurfaceL,
    onSurfaceVariant = OnSurfaceVariantL,
    error = ErrorL,
    onError = OnErrorL,
    errorContainer = ErrorContainerL,
    onErrorContainer = OnErrorContainerL,
    outline = OutlineL,
    outlineVariant = OutlineVariantL,
    surfaceContainer = ScL,
    surfaceContainerHigh = ScHighL,
    surfaceContainerHighest = ScHighestL,
    surfaceContainerLow = ScLowL,
    surfaceContainerLowest = ScLowestL,
    surfaceDim = SurfaceDimL
)

/**
 * Dark counterpart of the light palette. Unlike the light scheme, it sets surfaceBright rather
 * than surfaceDim.
 */
private val DarkScheme = darkColorScheme(
    primary = PrimaryD,
    onPrimary = OnPrimaryD,
    primaryContainer = PrimaryContainerD,
    onPrimaryContainer = OnPrimaryContainerD,
    secondary = SecondaryD,
    onSecondary = OnSecondaryD,
    secondaryContainer = SecondaryContainerD,
    onSecondaryContainer = OnSecondaryContainerD,
    tertiary = TertiaryD,
    tertiaryContainer = TertiaryContainerD,
    onTertiaryContainer = OnTertiaryContainerD,
    background = SurfaceD,
    onBackground = OnSurfaceD,
    surface = SurfaceD,
    onSurface = OnSurfaceD,
    onSurfaceVariant = OnSurfaceVariantD,
    error = ErrorD,
    onError = OnErrorD,
    errorContainer = ErrorContainerD,
    onErrorContainer = OnErrorContainerD,
    outline = OutlineD,
    outlineVariant = OutlineVariantD,
    surfaceBright = SurfaceBrightD,
    surfaceContainer = ScD,
    surfaceContainerHigh = ScHighD,
    surfaceContainerHighest = ScHighestD,
    surfaceContainerLow = ScLowD,
    surfaceContainerLowest = ScLowestD
)

/**
 * Pentana theme. Uses dynamic color on Android 12+ by default (keeping the app's own
 * onSurfaceVariant), falling back to the app's own palette otherwise.
 */
@Composable
fun PentanaTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    val context = LocalContext.current
    // Example: with dynamicColor true on API 30 in dark mode, the first branch fails the SDK check
    // and falls through to DarkScheme.
    val scheme = when {
        // The dynamic scheme functions need API 31 (S), so this check keeps them from being called
        // on older devices.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
            if (darkTheme) {
                // copy keeps every wallpaper-derived role except onSurfaceVariant, which is
                // replaced by the app's own dark value.
                dynamicDarkColorScheme(context).copy(onSurfaceVariant = OnSurfaceVariantD)
            } else {
                dynamicLightColorScheme(context).copy(onSurfaceVariant = OnSurfaceVariantL)
            }
        darkTheme -> DarkScheme
        else -> LightScheme
    }

    // Chosen by darkTheme alone, so turning on dynamic color never changes these extended colors.
    val extended = if (darkTheme) darkPentana else lightPentana
    // Provided outside MaterialTheme so that everything in content can read it.
    CompositionLocalProvider(LocalPentanaColors provides extended) {
        MaterialTheme(colorScheme = scheme, shapes = PentShapes, typography = pentTypography, content = content)
    }
}
