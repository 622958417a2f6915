/*
 * Whole-screen and inline placeholders for what a screen shows instead of content: an error with a
 * retry button, a centred spinner, and an empty message under a circular icon. ErrorState and
 * LoadingState fill all available space. EmptyState fills only the width, so it can sit among
 * other items in a column.
 */
package my.silentmode.pentana.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** Full-screen error with a retry button; scrollable so a surrounding pull-to-refresh still works. */
@Composable
fun ErrorState(message: String, onRetry: () -> Unit) {
    // fillMaxSize comes before verticalScroll, so the scroll viewport covers the whole screen and
    // a drag anywhere on it is a scroll gesture. The padding comes after, so it scrolls with the
    // content.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(message, color = MaterialTheme.colorScheme.onSurface, textAlign = TextAlign.Center)
        // HomeTest finds this button by its label, so changing the text breaks its retry step.
        OutlinedButton(onClick = onRetry) { Text("Try again") }
    }
}

@Composable
fun LoadingState() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

/**
 * tone tints the icon and iconBackground fills the circle behind it. A null body leaves only the
 * title, and a body that is present is centred under it.
 */
@Composable
fun EmptyState(icon: ImageVector, tone: Color, iconBackground: Color, title: String, body: String?) {
    Column(
        Modifier.fillMaxWidth().padding(vertical = 32.dp, horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The 28dp corners are half of the 56dp size, which makes the tile a circle.
        LeadingIcon(icon, iconBackground, tone, size = 56.dp, iconSize = 28.dp, cornerRadius = 28.dp)
        Text(title, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface)
        if (body != null) {
            Text(body, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
        }
    }
}
