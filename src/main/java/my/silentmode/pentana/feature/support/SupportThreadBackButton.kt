/*
 * Composable back button: an IconButton with the auto-mirrored back arrow, which flips in
 * right-to-left layouts, calling the given onBack on each tap.
 */
package my.silentmode.pentana.feature.support

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class SupportThreadBackButton(
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar") }
    }
}
