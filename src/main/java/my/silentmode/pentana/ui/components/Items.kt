/*
 * Shared Compose pieces for list screens: a tinted icon tile, a full-width filled card, a one-line
 * list row with optional leading and trailing slots, and a two-kind status chip. The pieces hold
 * no state and only nest in one another, as EmptyState does with LeadingIcon. StatusChip reads
 * LocalPentanaColors, so outside a provider it gets the light set that the local was created with.
 */
package my.silentmode.pentana.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import my.silentmode.pentana.ui.theme.LocalPentanaColors

/** An icon on a rounded tinted square (a circle when [cornerRadius] is half of [size]). */
@Composable
fun LeadingIcon(
    icon: ImageVector,
    container: Color,
    iconTint: Color,
    modifier: Modifier = Modifier,
    size: Dp = 40.dp,
    iconSize: Dp = 20.dp,
    cornerRadius: Dp = 12.dp,
) {
    // The caller's modifier comes first, so padding or clicks it adds sit outside the fixed size.
    // The fill is drawn in the rounded shape, so the defaults (40dp, 12dp corners) give a rounded
    // square, while 56dp with 28dp corners gives a circle.
    Box(
        modifier.size(size).background(container, RoundedCornerShape(cornerRadius)),
        contentAlignment = Alignment.Center,
    ) {
        // With no content description, screen readers skip the icon, so the text beside it must
        // carry the meaning.
        Icon(icon, contentDescription = null, modifier = Modifier.size(iconSize), tint = iconTint)
    }
}

/**
 * Takes no modifier, so every card fills the width with 16dp corners on surfaceContainer, and its
 * children stack in the Card's column.
 */
@Composable
fun PentFilledCard(content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer),
        content = content,
    )
}

@Composable
fun PentListItem(
    headline: String,
    modifier: Modifier = Modifier,
    supporting: String? = null,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    showDivider: Boolean = false,
) {
    Column(modifier.fillMaxWidth()) {
        // The 62dp minimum height gives every row the same floor whether or not it has a
        // supporting line. The slots sit 11dp apart and are centred vertically.
        Row(
            Modifier.fillMaxWidth().heightIn(min = 62.dp).padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(11.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            leading?.invoke()
            // weight(1f) gives the text column only the width left once both slots are measured,
            // so the slots keep their natural size and the text is what gets cut.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(headline, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onSurface, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (supporting != null) {
                    // Kept to one line like the headline but without an ellipsis, so long text is
                    // clipped at the edge.
                    Text(supporting, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
                }
            }
            trailing?.invoke()
        }
        if (showDivider) HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f))
    }
}

/** The kinds of status chip: one that asks for action, and one for something finished. */
enum class ChipKind { VoteNow, Closed }

@Composable
fun StatusChip(kind: ChipKind, label: String) {
    val colors = LocalPentanaColors.current
    // The when lists both ChipKind values without an else, so adding a kind will not compile until
    // it gets a colour pair here.
    val (fg, bg) = when (kind) {
        ChipKind.VoteNow -> colors.warn.color to colors.warn.container
        ChipKind.Closed -> MaterialTheme.colorScheme.onSurfaceVariant to MaterialTheme.colorScheme.surfaceContainerHighest
    }
    Text(
        label,
        modifier = Modifier.background(bg, RoundedCornerShape(8.dp)).padding(horizontal = 11.dp, vertical = 5.dp),
        style = MaterialTheme.typography.labelLarge,
        color = fg,
    )
}
