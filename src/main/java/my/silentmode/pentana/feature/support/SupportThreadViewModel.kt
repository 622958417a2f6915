package my.silentmode.pentana.feature.support

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

import my.silentmode.pentana.shared.SupportRepository
import my.silentmode.pentana.shared.presentation.SupportThreadStore

/**
 * A ticket thread screen. Owns a [SupportThreadStore] for one ticket and exposes it to the
 * composable.
 */
class SupportThreadViewModel(repo: SupportRepository, ticketId: Long) : ViewModel() {
    val store = SupportThreadStore(repo, ticketId)
    /**
     * The store lives only as long as this ViewModel.
     */
    override fun onCleared() = store.clear()
    fun refresh() {
        // Runs in viewModelScope, so a refresh still in flight is cancelled when the ViewModel is
        // cleared.
        viewModelScope.launch { store.refresh() }
    }
}
