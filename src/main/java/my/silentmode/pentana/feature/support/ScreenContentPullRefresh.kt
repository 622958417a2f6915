/*
 * Renders the body of the support thread screen as the content lambda of a pull-to-refresh box,
 * choosing what to show from the current SupportThreadUiState. Loading shows LoadingState. Error
 * shows the message with a callback that reloads the store. Content shows the thread with images
 * keyed by message id, a per-message image loader and a resolve action.
 */
package my.silentmode.pentana.feature.support

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import my.silentmode.pentana.shared.presentation.SupportImageEntry
import my.silentmode.pentana.shared.presentation.SupportThreadUiState
import my.silentmode.pentana.ui.components.ErrorState
import my.silentmode.pentana.ui.components.LoadingState

internal class ScreenContentPullRefresh(
    private val model: SupportThreadViewModel,
    private val ticketId: Long,
    private val stateDelegate: State<SupportThreadUiState>,
    private val imagesDelegate: State<List<SupportImageEntry>>,
    private val inFlightDelegate: State<Set<Long>>,
    private val confirmResolveDelegate: MutableState<Boolean>,
) : @Composable (BoxScope) -> Unit {
    @Composable override fun invoke(pullToRefreshBox: BoxScope) {
        // Reading the State delegates inside invoke subscribes this composable, so any change to
        // the state, the images or the in-flight ids recomposes it.
        val state by stateDelegate
        val images by imagesDelegate
        val inFlight by inFlightDelegate
        // images.associate keeps the last entry for a repeated messageId. The in-flight flag
        // checks whether the set holds the negated ticketId, so ticket 42 checks -42. The unkeyed
        // remember keeps its first lambda, which sets confirmResolveDelegate to true.
        when (val current = state) {
            is SupportThreadUiState.Loading -> LoadingState()
            is SupportThreadUiState.Error -> ErrorState(
                current.message,
                remember(model.store) { LoadStoreAction(model.store) },
            )

            is SupportThreadUiState.Content -> Thread(
                detail = current.detail,
                images.associate { it.messageId to it.image },
                -ticketId in inFlight,
                onLoadImage = remember(model) { { id: Long, url: String -> model.store.loadImage(id, url) } },
                remember { { confirmResolveDelegate.value = true } },
            )
        }
    }
}
