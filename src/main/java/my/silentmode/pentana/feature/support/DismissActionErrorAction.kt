/*
 * Adapts a SupportThreadStore into a no-argument callback that clears its action error.
 */
package my.silentmode.pentana.feature.support

import my.silentmode.pentana.shared.presentation.SupportThreadStore

internal class DismissActionErrorAction(private val store: SupportThreadStore) : () -> Unit {
    override fun invoke() = store.dismissActionError()
}
