/*
 * Tracks sending a payment proof. submitProof moves Idle to Sending, launches the upload on the
 * store's own main-dispatcher scope and ends in Sent or Error. resetSubmit brings a finished state
 * back to Idle, and clear cancels the scope.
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
import my.silentmode.pentana.shared.BillsRepository

sealed interface ProofSubmitState {
    data object Idle : ProofSubmitState
    data object Sending : ProofSubmitState
    data object Sent : ProofSubmitState
    data class Error(val message: String) : ProofSubmitState
}

/** Bills: the submit-proof flow. */
class BillsStore(private val repo: BillsRepository) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val _submit = MutableStateFlow<ProofSubmitState>(ProofSubmitState.Idle)
    val submit: StateFlow<ProofSubmitState> = _submit.asStateFlow()

    fun submitProof(amount: String, photo: ByteArray?, fileName: String?) {
        // A second call while a send runs is dropped.
        if (_submit.value is ProofSubmitState.Sending) return
        // A blank amount or no photo does nothing: the state stays as it was and no error is
        // shown.
        if (amount.isBlank() || photo == null) return
        // Set before launching, so a repeat call made right away already sees Sending.
        _submit.value = ProofSubmitState.Sending
        scope.launch {
            // An ApiException shows the server's message and any other failure a generic text.
            // Cancellation is rethrown, so clear() stops the job without reporting an error.
            _submit.value = try {
                repo.submitProof(amount.trim(), photo, fileName)
                ProofSubmitState.Sent
            } catch (e: CancellationException) { throw e }
              catch (e: ApiException) { ProofSubmitState.Error(e.message ?: "Couldn't send. Please try again.") }
              catch (e: Exception) { ProofSubmitState.Error("Couldn't send. Please try again.") }
        }
    }

    /** Returns the submit state to idle unless a send is in flight. */
    fun resetSubmit() {
        if (_submit.value is ProofSubmitState.Sending) return
        _submit.value = ProofSubmitState.Idle
    }

    fun clear() = scope.cancel()
}
