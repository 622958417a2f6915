/*
 * Holds the app's extended palette beside the Material scheme: a light set and a dark set with the
 * same fields, served through a static composition local whose default is the light set. It also
 * has chip-strip colours that stay the same in both modes, and Material's default type scale.
 * Components read LocalPentanaColors.current, so a theme has to provide the set for the current
 * mode. Because the local is static, changing the provided value recomposes everything below the
 * provider.
 */
package my.silentmode.pentana.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/** The app's extended colours beside the Material scheme: one tint/container pair per kind of thing. */
data class PentanaColors(
    val lunch: ColorPair,
    val ok: ColorPair,
    val okStrong: Color,
    val proof: ColorPair,
    val warn: ColorPair,
    val activ: ColorPair,
    val cue: ColorPair,
    val bad: ColorPair,
    val dues: ColorPair,
)

/**
 * In each ColorPair, color is meant to be drawn on container, as StatusChip does with warn. The
 * dark set has to keep that pairing field by field.
 */
val lightPentana = PentanaColors(
    lunch = ColorPair(Color(0xFF9A4A00), Color(0xFFFFE3CF)),
    ok = ColorPair(Color(0xFF006C4C), Color(0xFFCFF5E1)),
    okStrong = Color(0xFF00513A),
    proof = ColorPair(Color(0xFF4B4196), Color(0xFFE5DEFF)),
    warn = ColorPair(Color(0xFF7A4F00), Color(0xFFFFE7B3)),
    activ = ColorPair(Color(0xFF006782), Color(0xFFC7EBF7)),
    cue = ColorPair(Color(0xFF5C2600), Color(0xFFFFCFA8)),
    bad = ColorPair(Color(0xFFBA1A1A), Color(0xFFFFDAD6)),
    dues = ColorPair(Color(0xFF8C1D5A), Color(0xFFFFD8E8)),
)

val darkPentana = PentanaColors(
    lunch = ColorPair(Color(0xFFFFB784), Color(0xFF5C2A00)),
    ok = ColorPair(Color(0xFF6BDBAA), Color(0xFF00382A)),
    okStrong = Color(0xFF88F8C5),
    proof = ColorPair(Color(0xFFC8BFFF), Color(0xFF342B7A)),
    warn = ColorPair(Color(0xFFFFD27A), Color(0xFF4D3500)),
    activ = ColorPair(Color(0xFF7FD0EE), Color(0xFF003545)),
    cue = ColorPair(Color(0xFFFFDCC2), Color(0xFF763500)),
    bad = ColorPair(Color(0xFFFFB4AB), Color(0xFF93000A)),
    dues = ColorPair(Color(0xFFFFAFD3), Color(0xFF5E1140)),
)

val LocalPentanaColors = staticCompositionLocalOf { lightPentana }

// Weekday strip of the date chips, the same in light and dark.
val chipStripLunch = Color(0xFFB54F00)
val chipStripLunchText = Color.White
val chipStripActivity = Color(0xFF00677F)
val chipStripActivityText = Color.White

/**
 * Material's default Typography, unchanged.
 */
val pentTypography = Typography()
