/*
 * Lists the app's navigation destinations, each pairing a visible label with a filled Material
 * icon.
 */
package my.silentmode.pentana.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Declaration order sets each entry's ordinal and the order of entries: Home, Bills, Lunch,
 * Activities.
 */
enum class NavDest(val label: String, val icon: ImageVector) {
    Home("Home", Icons.Filled.Home),
    Bills("Bills", Icons.Filled.ReceiptLong),
    Lunch("Lunch", Icons.Filled.Restaurant),
    Activities("Activities", Icons.Filled.CalendarMonth),
}
