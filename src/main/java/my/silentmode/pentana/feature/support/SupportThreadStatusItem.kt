/*
 * Renders the item at the foot of a support ticket thread. It shows either a banner saying the
 * ticket is closed or a button for resolving it. The result of closedNote(detail) picks the
 * branch. The banner adds the formatted close time when there is one. The button forwards clicks
 * to onResolve and is disabled while resolving is true.
 */
package my.silentmode.pentana.feature.support

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import my.silentmode.pentana.core.dateTimeMedium
import my.silentmode.pentana.shared.model.SupportTicketDetailDto
import my.silentmode.pentana.shared.presentation.closedNote
import my.silentmode.pentana.ui.theme.LocalPentanaColors

/** Lazy-column item: the closed-status banner, or the "mark resolved" button. */
internal class SupportThreadStatusItem(
    private val detail: SupportTicketDetailDto,
    private val onResolve: () -> Unit,
    private val resolving: Boolean,
) {
    @Composable
    fun LazyItemScope.Content() {
        // A non-null label means the ticket counts as closed. Null shows the resolve button
        // instead.
        val statusLabel = closedNote(detail)
        if (statusLabel != null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.surfaceContainerHigh)
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The content description is null because the text beside the icon carries the
                // meaning. The tint is the theme's "ok" colour, not a Material role.
                Icon(Icons.Filled.CheckCircle, null, Modifier.size(18.dp), tint = LocalPentanaColors.current.ok.color)
                val timeLabel = dateTimeMedium(detail.closedAt)
                // A blank formatted time leaves only the label. Otherwise the two are joined as
                // "<label> · <time>".
                val text = if (timeLabel.isBlank()) statusLabel else "$statusLabel · $timeLabel"
                Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            }
        } else {
            Box(
                modifier = Modifier.fillMaxWidth().padding(top = 14.dp),
                contentAlignment = Alignment.Center,
            ) {
                // With resolving true, the button ignores taps, so onResolve cannot fire again
                // until the caller rebuilds the item with resolving false.
                OutlinedButton(
                    onClick = onResolve,
                    enabled = !resolving,
                    shape = RoundedCornerShape(24.dp),
                ) { Text("Tandakan selesai") }
            }
        }
    }
}
