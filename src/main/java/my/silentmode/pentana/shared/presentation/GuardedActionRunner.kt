package my.silentmode.pentana.shared.presentation

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Runs one action per key at a time: the key sits in [inFlight] while it runs, a second run with
 * the same key is ignored, and a failure sets [actionError] to the action's message.
 */
class GuardedActionRunner(
    private val scope: CoroutineScope,
    private val inFlight: MutableStateFlow<Set<Long>>,
    private val actionError: MutableStateFlow<String?>,
) {
    fun run(key: Long, errorMessage: String, action: suspend () -> Unit) {
        if (key in inFlight.value) return
        inFlight.value = inFlight.value + key
        scope.launch {
            try {
                action()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                actionError.value = errorMessage
            } finally {
                inFlight.value = inFlight.value - key
            }
        }
    }
}
