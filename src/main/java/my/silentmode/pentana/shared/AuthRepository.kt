/*
 * Wraps the login, profile and logout calls of the API, sending each through the shared ApiClient
 * and keeping the bearer token in its tokenStore. login writes the token, and me, updateNickname
 * and logout read it and attach it as an Authorization header when one is stored. logout then
 * clears it, so calls made after logout, or before any login, go out without the header.
 */
package my.silentmode.pentana.shared

import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import my.silentmode.pentana.shared.model.DataEnvelope
import my.silentmode.pentana.shared.model.LoginRequest
import my.silentmode.pentana.shared.model.LoginResponse
import my.silentmode.pentana.shared.model.UserDto

/** Email/password auth against the Pentana API. */
class AuthRepository(private val client: ApiClient) {

    /** Signs in, stores the token, and returns the authenticated user. */
    suspend fun login(email: String, password: String, deviceName: String): UserDto =
        withContext(Dispatchers.Main) {
            val httpResponse = client.http.post(client.urlFor("/login")) {
                contentType(ContentType.Application.Json)
                header(HttpHeaders.Accept, "application/json")
                setBody(LoginRequest(email, password, deviceName))
            }
            client.ensureSuccess(httpResponse)
            // The token is saved only after ensureSuccess returns and the body decodes as
            // LoginResponse, so a failed decode leaves any earlier stored token in place.
            val response = httpResponse.body<LoginResponse>()
            client.tokenStore.save(response.token)
            response.user
        }

    /** The current user (validates the stored token). */
    suspend fun me(): UserDto = withContext(Dispatchers.Main) {
        val token = client.tokenStore.get()
        val response = client.http.get(client.urlFor("/me")) {
            header(HttpHeaders.Accept, "application/json")
            // With no stored token the request is still sent, just without an Authorization
            // header, and the server's reply decides the outcome.
            if (token != null) {
                header(HttpHeaders.Authorization, "Bearer $token")
            }
        }
        client.ensureSuccess(response)
        // The user sits in the envelope's data field, and the wrapper itself is dropped.
        response.body<DataEnvelope<UserDto>>().data
    }

    /** Updates the nickname. Pass null to clear it. */
    suspend fun updateNickname(nickname: String?): UserDto = withContext(Dispatchers.Main) {
        val token = client.tokenStore.get()
        val response = client.http.patch(client.urlFor("/me")) {
            contentType(ContentType.Application.Json)
            header(HttpHeaders.Accept, "application/json")
            if (token != null) {
                header(HttpHeaders.Authorization, "Bearer $token")
            }
            setBody(
                JsonObject(
                    mapOf("nickname" to (nickname?.let { JsonPrimitive(it) } ?: JsonNull)),
                ),
            )
        }
        client.ensureSuccess(response)
        response.body<DataEnvelope<UserDto>>().data
    }

    suspend fun logout() {
        withContext(Dispatchers.Main) {
            val token = client.tokenStore.get()
            // The response status is not checked; the local token is cleared afterwards.
            client.http.post(client.urlFor("/logout")) {
                header(HttpHeaders.Accept, "application/json")
                if (token != null) {
                    header(HttpHeaders.Authorization, "Bearer $token")
                }
            }
            // If the post call throws, this line is not reached and the token stays stored.
            client.tokenStore.clear()
        }
    }

    /**
     * Only the presence of a stored token is checked, with no request made, so a token the server
     * would reject still counts; me() is the call that checks it with the server.
     */
    val isLoggedIn: Boolean get() = client.tokenStore.get() != null
}
