package my.silentmode.pentana.feature.support

/** Default content type for every item: none. */
object ThreadItemNoContentType : (Any?) -> Any? {
    /**
     * Ignores the item and always returns null, whatever is passed.
     */
    override fun invoke(item: Any?): Nothing? = null
}
