/*
 * Turns a loaded support image into a suspend producer that decodes its bytes with
 * decodeThumbnail, for callers that expect a (CoroutineScope) -> ImageBitmap function.
 */
package my.silentmode.pentana.feature.support

import androidx.compose.ui.graphics.ImageBitmap
import kotlinx.coroutines.CoroutineScope
import my.silentmode.pentana.shared.presentation.SupportImage

/** Decodifica os bytes da imagem carregada em miniatura. */
internal class ScreenshotThumbnailDecoder(private val loaded: SupportImage.Loaded) : suspend (CoroutineScope) -> ImageBitmap {
    override suspend fun invoke(scope: CoroutineScope): ImageBitmap = decodeThumbnail(loaded.bytes)
}
