/*
 * Holds the support inbox screen state. Loads fetch tickets, split them into closed and open
 * lists, and publish Content or Error through state. Creating a ticket moves create through
 * Sending to Sent or Error, then reloads the list. All work runs in one main-thread scope that
 * clear cancels.
 */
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

import my.silentmode.pentana.shared.ApiException
import my.silentmode.pentana.shared.SupportRepository
import my.silentmode.pentana.shared.model.SupportTicketDto

/**
 * Support ticket inbox: open and closed tickets, plus the create-ticket flow.
 */
class SupportListStore(private val repo: SupportRepository) {
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope, so a failed send doesn't
     * stop later loads.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val _state = MutableStateFlow<SupportListUiState>(SupportListUiState.Loading)
    val state: StateFlow<SupportListUiState> = _state.asStateFlow()

    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing.asStateFlow()
    private val refreshTracker = RefreshTracker(_refreshing)

    init { load() }

    fun load() { scope.launch { _state.value = SupportListUiState.Loading; fetch() } }

    /** Pull-to-refresh: fetches quietly without flipping to the center loader. */
    suspend fun refresh() = refreshTracker.run { fetch() }

    private suspend fun fetch() {
        // The try expression yields the new state. Cancellation is rethrown so that clear() stops
        // a fetch instead of turning it into an Error.
        _state.value = try {
            // partition returns matching tickets first, so closed gets the CLOSED ones and open
            // gets everything else.
            val (closed, open) = repo.tickets().partition {
                supportStatus(it.status) == SupportStatus.CLOSED
            }
            SupportListUiState.Content(
                // "Replied" tickets sort first, then newest activity first
                open = open.sortedWith(
                    compareByDescending<SupportTicketDto> {
                        // Descending on a Boolean puts true first, so a REPLIED ticket from
                        // yesterday sorts above an OPEN ticket from today.
                        supportStatus(it.status) == SupportStatus.REPLIED }
                        .thenByDescending { it.lastMessageAt },
                ),
                closed = closed.sortedByDescending { it.lastMessageAt },
            )
        } catch (e: CancellationException) { throw e }
          catch (e: Exception) {
              SupportListUiState.Error("Something went wrong. Pull down to refresh.")
          }
    }

    // -- Create ticket ---------------------------------------------

    private val _create = MutableStateFlow<SupportCreateState>(SupportCreateState.Idle)
    val create: StateFlow<SupportCreateState> = _create.asStateFlow()

    /** Bumped by [resetCreate] so a still-suspended send can't clobber the
     *  cleared (or already-sent) state when it resumes. */
    private var createGeneration = 0

    fun create(
        type: String,
        subject: String,
        body: String,
        screenshot: ByteArray?,
        fileName: String?,
    ) {
        // Repeat taps during a send, and a blank subject or body, are dropped with no state
        // change.
        if (_create.value is SupportCreateState.Sending) return
        if (subject.isBlank() || body.isBlank()) return
        // With the counter at 3, this send captures 4. Any later bump makes the checks below skip
        // their state writes.
        val generation = ++createGeneration
        _create.value = SupportCreateState.Sending
        scope.launch {
            try {
                val ticket = repo.open(
                    type, subject.trim(), body.trim(), screenshot, fileName,
                )
                if (generation == createGeneration) _create.value = SupportCreateState.Sent(ticket.id)
                // This runs even when the Sent write was skipped. fetch catches its own errors, so
                // a failed reload never turns a sent ticket into an Error.
                fetch() // reload the list so the new ticket shows up
            } catch (e: CancellationException) { throw e }
              catch (e: Exception) {
                  // Only an ApiException with status 422 gets the validation text. Every other
                  // failure gets the generic retry message.
                  val message = if ((e as? ApiException)?.status == 422) {
                      "Please check your question. Screenshots must be images under 5 MB."
                  } else {
                      "Couldn't send. Please try again."
                  }
                  if (generation == createGeneration) _create.value = SupportCreateState.Error(message)
              }
        }
    }

    /** Returns the create state to idle unless a send is in flight. */
    fun resetCreate() {
        if (_create.value is SupportCreateState.Sending) return
        createGeneration++
        _create.value = SupportCreateState.Idle
    }

    /**
     * Cancels every coroutine launched by this store, including an in-flight fetch or send.
     */
    fun clear() = scope.cancel()
}
