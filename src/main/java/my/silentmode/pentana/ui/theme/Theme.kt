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
 * Background and surface share one color. Roles not set here, such as surfaceBright, keep the
 * library's light defaults.
 */
private val LightScheme = lightColorScheme(
    primary = primaryL,
    onPrimary = onPrimaryL,
    primaryContainer = primaryContainerL,
    onPrimaryContainer = onPrimaryContainerL,
    secondary = secondaryL,
    onSecondary = onSecondaryL,
    secondaryContainer = secondaryContainerL,
    onSecondaryContainer = onSecondaryContainerL,
    tertiary = tertiaryL,
    tertiaryContainer = tertiaryContainerL,
    onTertiaryContainer = onTertiaryContainerL,
    background = surfaceL,
    onBackground = onSurfaceL,
    surface = surfaceL,
    onSurface = onSurfaceL,
    onSurfaceVariant = onSurfaceVariantL,
    error = errorL,
    onError = onErrorL,
    errorContainer = errorContainerL,
    onErrorContainer = onErrorContainerL,
    outline = outlineL,
    outlineVariant = outlineVariantL,
    surfaceContainer = scL,
    surfaceContainerHigh = scHighL,
    surfaceContainerHighest = scHighestL,
    surfaceContainerLow = scLowL,
    surfaceContainerLowest = scLowestL,
    surfaceDim = surfaceDimL
)

/**
 * Roles not set here, such as surfaceDim, keep the library's dark defaults.
 */
private val DarkScheme = darkColorScheme(
    primary = primaryD,
    onPrimary = onPrimaryD,
    primaryContainer = primaryContainerD,
    onPrimaryContainer = onPrimaryContainerD,
    secondary = secondaryD,
    onSecondary = onSecondaryD,
    secondaryContainer = secondaryContainerD,
    onSecondaryContainer = onSecondaryContainerD,
    tertiary = tertiaryD,
    tertiaryContainer = tertiaryContainerD,
    onTertiaryContainer = onTertiaryContainerD,
    background = surfaceDarkD,
    onBackground = onSurfaceD,
    surface = surfaceDarkD,
    onSurface = onSurfaceD,
    onSurfaceVariant = onSurfaceVariantD,
    error = errorD,
    onError = onErrorD,
    errorContainer = errorContainerD,
    onErrorContainer = onErrorContainerD,
    outline = outlineD,
    outlineVariant = outlineVariantD,
    surfaceBright = surfaceBrightD,
    surfaceContainer = scD,
    surfaceContainerHigh = scHighD,
    surfaceContainerHighest = scHighestD,
    surfaceContainerLow = scLowD,
    surfaceContainerLowest = scLowestD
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
    val scheme = when {
        // Dynamic color schemes need Android 12 (API 31); below that, the static palettes are used
        // even when dynamicColor is true.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
            if (darkTheme) {
                // Only onSurfaceVariant is overridden; every other role comes from the dynamic
                // scheme.
                dynamicDarkColorScheme(context).copy(onSurfaceVariant = onSurfaceVariantD)
            } else {
                dynamicLightColorScheme(context).copy(onSurfaceVariant = onSurfaceVariantL)
            }
        darkTheme -> DarkScheme
        else -> LightScheme
    }

    // Extended colors follow only darkTheme, so they stay on the app's palette even when the
    // Material scheme comes from dynamic color.
    val extended = if (darkTheme) darkPentana else lightPentana
    // The provider wraps MaterialTheme so content can read both the extended colors and the
    // Material theme.
    CompositionLocalProvider(localPentanaColors provides extended) {
        MaterialTheme(colorScheme = scheme, shapes = PentShapes, typography = pentTypography, content = content)
    }
}
