package my.silentmode.pentana.shared.presentation

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import my.silentmode.pentana.shared.SupportRepository

/**
 * State holder for one support ticket's conversation.
 *
 * One instance is bound to a single [ticketId], so [loadImage] takes only a
 * message id and the attachment URL, which is resolved through
 * [SupportRepository.attachment]. It does not hold the in-progress text-field
 * content; after a successful mutation it replaces [state] with the fresh
 * ticket detail from the server.
 *
 * Mutations run behind a per-action busy flag keyed in [inFlight]. [state]
 * separates loading, loaded content and error. [refreshing] is a separate
 * signal from the blocking [SupportThreadUiState.Loading] first load: a
 * pull-to-refresh re-fetches in the background while the already-rendered
 * [state] is never flipped back to loading. Owns a [SupervisorJob]-backed
 * [CoroutineScope] whose lifetime is this instance's; [clear] cancels it.
 *
 * A reply whose send fails is also exposed as a one-shot event
 * ([failedReply]) so the UI can restore the typed text.
 */
public class SupportThreadStore(
    private val repo: SupportRepository,
    public val ticketId: Long,
) {
    /**
     * SupervisorJob keeps one failed child, such as an image load, from cancelling the other
     * coroutines.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val _state = MutableStateFlow<SupportThreadUiState>(SupportThreadUiState.Loading)
    public val state: StateFlow<SupportThreadUiState> = _state.asStateFlow()

    private val _refreshing = MutableStateFlow(false)
    public val refreshing: StateFlow<Boolean> = _refreshing.asStateFlow()
    private val refreshTracker = RefreshTracker(_refreshing)

    private val _inFlight = MutableStateFlow<Set<Long>>(emptySet())
    public val inFlight: StateFlow<Set<Long>> = _inFlight.asStateFlow()

    private val _actionError = MutableStateFlow<String?>(null)
    public val actionError: StateFlow<String?> = _actionError.asStateFlow()
    private val actionRunner = GuardedActionRunner(scope, _inFlight, _actionError)

    // Thread images are keyed by messageId and load lazily per attachment.
    private val _images = MutableStateFlow<List<SupportImageEntry>>(emptyList())
    public val images: StateFlow<List<SupportImageEntry>> = _images.asStateFlow()

    private val _failedReply = MutableStateFlow<String?>(null)
    public val failedReply: StateFlow<String?> = _failedReply.asStateFlow()

    init {
        // Construction starts the first fetch at once.
        load()
    }

    public fun load() {
        scope.launch {
            // Unlike refresh(), an explicit load resets to Loading, hiding any loaded conversation
            // until the fetch ends.
            _state.value = SupportThreadUiState.Loading
            fetch()
        }
    }

    /**
     * Pull-to-refresh re-fetch. Raises [refreshing] for the whole re-fetch
     * through the [RefreshTracker], and only ever replaces [state] with a fresh
     * [SupportThreadUiState.Content] — never flipping it back to
     * [SupportThreadUiState.Loading], so an already-loaded conversation stays
     * visible throughout. A failed re-fetch over loaded content surfaces a
     * dismissable [actionError] rather than replacing the conversation with an
     * error state.
     */
    public suspend fun refresh() {
        refreshTracker.run { fetch() }
    }

    private suspend fun fetch() {
        try {
            val ticket = repo.ticket(ticketId)
            _state.value = SupportThreadUiState.Content(ticket)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failure over an already-loaded thread must not replace the
            // rendered conversation with [SupportThreadUiState.Error]; only a
            // failure while nothing is loaded yet shows the error state.
            if (_state.value is SupportThreadUiState.Content) {
                _actionError.value = "Couldn't refresh. Please try again."
            } else {
                _state.value = SupportThreadUiState.Error(
                    "Couldn't open this question. Pull down to try again.",
                )
            }
        }
    }

    /**
     * Post one reply. The text is trimmed here and a blank reply is a no-op.
     * The store does not own the in-progress text field content; instead, a
     * send failure is exposed as the one-shot [failedReply] event so the UI can
     * restore the text, then cleared via [consumeFailedReply].
     */
    public fun reply(body: String) {
        val trimmed = body.trim()
        // A blank reply never reaches the repository and never raises failedReply.
        if (trimmed.isEmpty()) return
        actionRunner.run(ticketId, "Couldn't send your reply. Please try again.") {
            try {
                repo.reply(ticketId, trimmed)
            } catch (e: Exception) {
                // Only a real send failure hands the text back; a cancelled send does not.
                // Rethrowing keeps the action a failure, so the detail fetch below is skipped.
                if (e !is CancellationException) _failedReply.value = trimmed
                throw e
            }
            // Reached only after the reply was accepted, so a failed fetch here must not show a
            // send error.
            refreshDetail()
        }
    }

    public fun resolve() {
        // The negated ticket id keeps this busy guard separate from the
        // reply's, which is keyed by the ticket id itself.
        actionRunner.run(-ticketId, "Couldn't update this question. Please try again.") {
            val updated = repo.resolve(ticketId)
            // resolve uses the ticket the server returns instead of re-fetching.
            _state.value = SupportThreadUiState.Content(updated)
        }
    }

    private suspend fun refreshDetail() {
        try {
            val ticket = repo.ticket(ticketId)
            _state.value = SupportThreadUiState.Content(ticket)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The reply itself already succeeded; a failed follow-up fetch just
            // leaves the current conversation in view.
        }
    }

    /** Load one message's image from its attachment URL, once per message. */
    public fun loadImage(messageId: Long, url: String) {
        // Any existing entry, including Loading or Failed, blocks a new request, so a failed image
        // is never retried for that message.
        if (_images.value.any { it.messageId == messageId }) return
        // The Loading placeholder is stored before the launch, so a repeat call made before the
        // fetch finishes already sees it.
        _images.value = _images.value + SupportImageEntry(messageId, SupportImage.Loading)
        scope.launch {
            val result = try {
                SupportImage.Loaded(repo.attachment(url))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                SupportImage.Failed
            }
            // Replaces the placeholder instead of appending, keeping one entry per messageId.
            _images.value = _images.value.filter { it.messageId != messageId } +
                SupportImageEntry(messageId, result)
        }
    }

    public fun consumeFailedReply() {
        _failedReply.value = null
    }

    public fun dismissActionError() {
        _actionError.value = null
    }

    public fun clear() {
        // After this the scope stays cancelled, so coroutines launched later by load, reply,
        // resolve or loadImage do not run.
        scope.cancel()
    }
}
