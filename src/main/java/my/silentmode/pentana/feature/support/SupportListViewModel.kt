package my.silentmode.pentana.feature.support

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

import my.silentmode.pentana.shared.SupportRepository
import my.silentmode.pentana.shared.presentation.SupportListStore

/** The support inbox. Owns a [SupportListStore] for as long as the screen's owner lives. */
class SupportListViewModel(repo: SupportRepository) : ViewModel() {
    val store = SupportListStore(repo)
    override fun onCleared() = store.clear()
    fun refresh() {
        viewModelScope.launch { store.refresh() }
    }
}
