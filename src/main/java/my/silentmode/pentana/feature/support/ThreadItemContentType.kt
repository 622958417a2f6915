/*
 * Adapts a per-message content-type function into an index lookup over one fixed message list.
 */
package my.silentmode.pentana.feature.support

import my.silentmode.pentana.shared.model.SupportMessageDto

class ThreadItemContentType(
    private val contentType: (SupportMessageDto) -> Any?,
    private val items: List<SupportMessageDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
