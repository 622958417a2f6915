/*
 * Wraps store.load as a no-argument callback; ScreenContentPullRefresh hands it to ErrorState.
 */
package my.silentmode.pentana.feature.support

import my.silentmode.pentana.shared.presentation.SupportThreadStore

internal class LoadStoreAction(private val store: SupportThreadStore) : () -> Unit {
    override fun invoke() = store.load()
}
