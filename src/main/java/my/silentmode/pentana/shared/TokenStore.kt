/*
 * Keeps the bearer token that repositories read before each request.
 */
package my.silentmode.pentana.shared

interface TokenStore {
    fun save(token: String)
    fun get(): String?
    fun clear()
}
