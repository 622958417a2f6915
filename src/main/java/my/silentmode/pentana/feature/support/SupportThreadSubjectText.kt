/*
 * Shows the ticket subject on a single line, cut with an ellipsis. A null detail or a null subject
 * shows an empty string instead.
 */
package my.silentmode.pentana.feature.support

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import my.silentmode.pentana.shared.model.SupportTicketDetailDto

internal class SupportThreadSubjectText(
    private val detail: SupportTicketDetailDto?,
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        Text(detail?.subject.orEmpty(), maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
