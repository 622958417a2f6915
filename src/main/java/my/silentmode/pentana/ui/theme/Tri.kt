package my.silentmode.pentana.ui.theme

import androidx.compose.ui.graphics.Color

// An accent color together with its container and on-container colors.
data class Tri(val color: Color, val container: Color, val onContainer: Color)
