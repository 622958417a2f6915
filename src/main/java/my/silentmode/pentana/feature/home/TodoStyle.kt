package my.silentmode.pentana.feature.home

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** Per-task style: icon, tint and container colour. */
data class TodoStyle(
    val icon: ImageVector,
    val tint: Color,
    val container: Color,
)
