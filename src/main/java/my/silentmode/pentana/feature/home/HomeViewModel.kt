/*
 * Ties a HomeStore to the ViewModel lifecycle, refreshing it in viewModelScope and clearing it on
 * onCleared.
 */
package my.silentmode.pentana.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

import my.silentmode.pentana.shared.DashboardRepository
import my.silentmode.pentana.shared.presentation.HomeStore

class HomeViewModel(repo: DashboardRepository) : ViewModel() {

    val store = HomeStore(repo)

    /**
     * Each call launches its own coroutine, and viewModelScope cancels it when the ViewModel is
     * cleared.
     */
    fun refresh() { viewModelScope.launch { store.refresh() } }

    override fun onCleared() { store.clear() }
}
