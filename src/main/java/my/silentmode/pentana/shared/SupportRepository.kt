package my.silentmode.pentana.shared

import io.ktor.http.Url

/** True iff [url] is on the same origin (scheme + host + port) as [baseUrl] and carries no user info. */
fun sameOrigin(url: String, baseUrl: String): Boolean {
    val target = Url(url)
    val base = Url(baseUrl)
    return target.protocol == base.protocol &&
        target.host == base.host &&
        target.port == base.port &&
        target.user == null
}
