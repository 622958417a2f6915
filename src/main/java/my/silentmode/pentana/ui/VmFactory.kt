package my.silentmode.pentana.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import my.silentmode.pentana.App
import my.silentmode.pentana.core.AppContainer

/** Resolve the process [AppContainer] anywhere in the composition. */
@Composable
fun appContainer(): AppContainer {
    val context = LocalContext.current
    // Throws ClassCastException unless the application context is an App.
    return (context.applicationContext as App).container
}

/**
 * ViewModel from the current [LocalViewModelStoreOwner], built by a factory that receives the container.
 * Use: `appViewModel { container -> FooViewModel(container) }`
 */
@Composable
inline fun <reified VM : ViewModel> appViewModel(
    noinline create: (AppContainer) -> VM,
): VM {
    val container = appContainer()
    val factory = InitializerViewModelFactoryBuilder().apply {
        // The factory is rebuilt on every recomposition, but the owner's store returns the
        // existing VM of this class, so create runs only once.
        addInitializer(VM::class) { create(container) }
    }.build()
    val owner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }
    return viewModel(viewModelStoreOwner = owner, factory = factory)
}
