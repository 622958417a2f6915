package my.silentmode.pentana.shared

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** A non-2xx reply: the HTTP [status] and the server's message. */
class ApiException(val status: Int, message: String) : Exception(message)

/** The one HTTP client of the app, its base URL and the stored token. */
class ApiClient(val baseUrl: String, val tokenStore: TokenStore) {
    val http = HttpClient(OkHttp) {
        install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) }
    }

    fun urlFor(path: String): String = baseUrl.trimEnd('/') + path

    /** Throws [ApiException] for a non-2xx reply, carrying the server's `message` when it sent one. */
    suspend fun ensureSuccess(response: HttpResponse) {
        if (response.status.isSuccess()) return
        val text = response.bodyAsText()
        val message = runCatching { Json.parseToJsonElement(text).jsonObject["message"]?.jsonPrimitive?.content }
            .getOrNull() ?: "HTTP ${response.status.value}"
        throw ApiException(response.status.value, message)
    }
}
