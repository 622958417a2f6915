/*
 * Binds a message's id to the image callback, so per-message code passes only the url.
 */
package my.silentmode.pentana.feature.support

import my.silentmode.pentana.shared.model.SupportMessageDto

internal class ThreadImageLoader(
    private val onLoadImage: (Long, String) -> Unit,
    private val message: SupportMessageDto,
) : (String) -> Unit {
    override fun invoke(url: String) = onLoadImage(message.id, url)
}
