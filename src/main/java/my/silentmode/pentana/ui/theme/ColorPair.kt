package my.silentmode.pentana.ui.theme

import androidx.compose.ui.graphics.Color

// Pasangan warna dan warna container-nya.
data class ColorPair(val color: Color, val container: Color)
