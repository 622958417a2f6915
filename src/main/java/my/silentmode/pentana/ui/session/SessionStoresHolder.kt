package my.silentmode.pentana.ui.session

import androidx.lifecycle.ViewModel

/**
 * Host for the [SessionViewModelStores] tracker, kept in the parent ViewModelStoreOwner. Clears
 * the session store when this holder itself is cleared.
 */
class SessionStoresHolder : ViewModel() {
    val stores = SessionViewModelStores()
    /**
     * Clearing the parent store also clears the per-user ViewModels.
     */
    override fun onCleared() = stores.clear()
}
