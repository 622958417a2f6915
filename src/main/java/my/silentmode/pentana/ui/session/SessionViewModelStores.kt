package my.silentmode.pentana.ui.session

import androidx.lifecycle.ViewModelStore

/**
 * Holds the ViewModel store for the current session key. Swapping to another key clears the old
 * store in a single operation, so every per-user ViewModel drops its state and reloads against
 * the new account.
 */
class SessionViewModelStores {
    private var current: ViewModelStore? = null
    private var currentKey: String? = null

    fun storeFor(key: String): ViewModelStore {
        val store = current
        // The same key returns the existing store, so repeat calls keep per-user ViewModels alive.
        if (store != null && key == currentKey) return store
        // A different key clears the old store first; store and key are always replaced together.
        current?.clear()
        return ViewModelStore().also {
            current = it
            currentKey = key
        }
    }

    fun clear() {
        current?.clear()
        current = null
        currentKey = null
    }
}
