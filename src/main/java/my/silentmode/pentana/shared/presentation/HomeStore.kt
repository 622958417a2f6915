/*
 * Loads the dashboard into a StateFlow of HomeUiState. load shows Loading and then fetches on the
 * store's main scope; it runs once at construction. refresh fetches in the caller's coroutine
 * without going back to Loading, and raises refreshing through RefreshTracker. Both paths share
 * fetch, which sets either Content or an Error text.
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
import my.silentmode.pentana.shared.DashboardRepository

/** The Home dashboard: first load, pull-to-refresh and retry. */
class HomeStore(private val repo: DashboardRepository) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val _state = MutableStateFlow<HomeUiState>(HomeUiState.Loading)
    val state: StateFlow<HomeUiState> = _state.asStateFlow()

    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing.asStateFlow()
    private val refreshTracker = RefreshTracker(_refreshing)

    /**
     * The first fetch starts as soon as the store exists, so collectors see Loading and then the
     * result.
     */
    init { load() }

    fun load() { scope.launch { _state.value = HomeUiState.Loading; fetch() } }

    /**
     * Suspends until the fetch ends, and the current content stays on screen meanwhile.
     */
    suspend fun refresh() = refreshTracker.run { fetch() }

    private suspend fun fetch() {
        // A failure replaces any earlier content with the error state. Cancellation is rethrown,
        // which leaves the state as it was.
        _state.value = try {
            HomeUiState.Content(repo.dashboard())
        } catch (e: CancellationException) { throw e }
          catch (e: Exception) {
              HomeUiState.Error("Couldn't load your dashboard. Pull down to refresh.")
          }
    }

    fun clear() = scope.cancel()
}
