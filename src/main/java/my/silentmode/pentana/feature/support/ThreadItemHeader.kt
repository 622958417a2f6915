/*
 * Builds the header row of a support thread list item: a status chip labelled by
 * supportHeaderLabel and a type badge labelled by supportTypeLabel(detail.type). The class
 * captures the status and the detail when it is constructed. It is then invoked as a lazy list
 * item content lambda, so it renders only from those two values and holds no state of its own.
 */
package my.silentmode.pentana.feature.support

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import my.silentmode.pentana.shared.model.SupportTicketDetailDto
import my.silentmode.pentana.shared.presentation.SupportStatus
import my.silentmode.pentana.shared.presentation.supportHeaderLabel
import my.silentmode.pentana.shared.presentation.supportTypeLabel

internal class ThreadItemHeader(
    private val status: SupportStatus,
    private val detail: SupportTicketDetailDto,
) : @Composable (LazyItemScope) -> Unit {
    @Composable override fun invoke(thisItem: LazyItemScope) {
        // Children sit 8dp apart and the pair is centred horizontally rather than spread across
        // the row. Top alignment keeps a taller chip or a wrapped label from shifting the other.
        // The 8dp bottom padding separates the header from what follows.
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.Top,
        ) {
            SupportStatusChip(
                status,
                supportHeaderLabel(status),
            )
            // The background is applied before the padding, so the rounded surfaceContainerHigh
            // pill also covers the 11dp by 5dp inner padding around the label.
            Text(
                supportTypeLabel(detail.type),
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.surfaceContainerHigh, RoundedCornerShape(8.dp))
                    .padding(horizontal = 11.dp, vertical = 5.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}
