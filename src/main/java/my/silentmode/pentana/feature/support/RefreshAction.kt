/*
 * Wraps the view model's refresh call as a no-argument callback.
 */
package my.silentmode.pentana.feature.support

internal class RefreshAction(private val viewModel: SupportThreadViewModel) : () -> Unit {
    override fun invoke() = viewModel.refresh()
}
