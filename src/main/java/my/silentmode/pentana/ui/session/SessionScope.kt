package my.silentmode.pentana.ui.session

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.CompositionLocalProvider
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import my.silentmode.pentana.shared.model.UserDto

/**
 * Identifies the current session for ViewModel caching purposes. Any user change — login, logout,
 * or switching to a different account — produces a different key, so downstream screens can drop
 * their cached per-user state and reload against the new account.
 */
fun sessionScopeKey(user: UserDto?): String = user?.let { "user:${it.id}" } ?: "signed-out"

/**
 * Wraps [content] in a fresh `ViewModelStoreOwner` keyed by [scopeKey]. Any `viewModel()`
 * call beneath this composable resolves through the session store, so swapping users (or going
 * from signed-in to signed-out) clears every per-user VM at once.
 */
@Composable
fun SessionScope(scopeKey: String, content: @Composable () -> Unit) {
    // Fails fast when no ViewModelStoreOwner is provided, instead of creating ViewModels with no
    // owner.
    val parent = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }
    // Passes the parent's default creation extras when it has them, so the holder is built the
    // same way the parent builds its ViewModels.
    val extras = if (parent is HasDefaultViewModelProviderFactory) {
        parent.defaultViewModelCreationExtras
    } else {
        CreationExtras.Empty
    }
    // The holder lives in the parent store, so it survives scopeKey changes and sees each new key.
    val stores = viewModel<SessionStoresHolder>(viewModelStoreOwner = parent, extras = extras)
    // A new scopeKey discards the remembered owner, so remember runs again and storeFor swaps in a
    // fresh store.
    key(scopeKey) {
        val owner = remember {
            val store = stores.stores.storeFor(scopeKey)
            object : ViewModelStoreOwner {
                override val viewModelStore: ViewModelStore = store
            }
        }
        CompositionLocalProvider(LocalViewModelStoreOwner provides owner, content = content)
    }
}
