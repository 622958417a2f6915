package my.silentmode.pentana.feature.support

import my.silentmode.pentana.shared.model.SupportMessageDto

/** Maps a list index to the key of the item at that index. */
class ThreadItemKey(
    private val key: (SupportMessageDto) -> Any,
    private val items: List<SupportMessageDto>,
) : (Int) -> Any {
    /**
     * Reads items directly, so an index outside the list throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
