package my.silentmode.pentana.feature.support

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import my.silentmode.pentana.shared.model.SupportMessageDto
import my.silentmode.pentana.shared.presentation.SupportImage

class ThreadMessageItem(
    private val items: List<SupportMessageDto>,
    private val images: Map<Long, SupportImage>,
    private val onLoadImage: (Long, String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val m = items[index]
        // This is null when images has no entry for this message's id.
        val image = images[m.id]
        // The loader binds this message to each load request. It is rebuilt only when the callback
        // or the message changes.
        val loadImage = remember(onLoadImage, m) { ThreadImageLoader(onLoadImage, m) }
        Bubble(message = m, image = image, requestLoad = loadImage)
    }
}
