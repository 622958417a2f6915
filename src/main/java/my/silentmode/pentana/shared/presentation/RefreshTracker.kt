/*
 * Counts overlapping refreshes so that the flag falls only when the last one ends.
 */
package my.silentmode.pentana.shared.presentation

import kotlinx.coroutines.flow.MutableStateFlow

/** Keeps [refreshing] raised while at least one refresh runs. */
class RefreshTracker(private val refreshing: MutableStateFlow<Boolean>) {
    private var running = 0

    suspend fun run(block: suspend () -> Unit) {
        running++
        refreshing.value = true
        try {
            block()
        } finally {
            // Runs even when the block throws or is cancelled. With two runs, the first to finish
            // leaves running at 1, so the flag stays true.
            running--
            refreshing.value = running > 0
        }
    }
}
