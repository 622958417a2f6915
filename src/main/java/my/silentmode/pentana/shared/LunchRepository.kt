/*
 * Reads the lunch list and posts the user's vote on one lunch, both through the shared ApiClient.
 * Each call sends a JSON Accept header, and a bearer Authorization header when a token is stored.
 * ensureSuccess then turns a non-2xx reply into ApiException before the envelope's data is
 * unwrapped. respond returns the lunch as the server sends it back.
 */
package my.silentmode.pentana.shared

import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import my.silentmode.pentana.shared.model.DataEnvelope
import my.silentmode.pentana.shared.model.LunchDto
import my.silentmode.pentana.shared.model.RespondRequest

/** The lunches and the user's vote on one. */
class LunchRepository(private val client: ApiClient) {
    suspend fun lunches(): List<LunchDto> = withContext(Dispatchers.Main) {
        val response = client.http.get(client.urlFor("/lunches")) {
            header(HttpHeaders.Accept, "application/json")
            client.tokenStore.get()?.let { header(HttpHeaders.Authorization, "Bearer $it") }
        }
        client.ensureSuccess(response)
        response.body<DataEnvelope<List<LunchDto>>>().data
    }

    /** Votes for [lunchOptionId]; null answers "not attending". */
    suspend fun respond(lunchId: Long, lunchOptionId: Long?): LunchDto = withContext(Dispatchers.Main) {
        // The lunch id goes into the path, so lunchId 7 posts to the base URL plus
        // /lunches/7/respond.
        val response = client.http.post(client.urlFor("/lunches/$lunchId/respond")) {
            header(HttpHeaders.Accept, "application/json")
            client.tokenStore.get()?.let { header(HttpHeaders.Authorization, "Bearer $it") }
            contentType(ContentType.Application.Json)
            // The request body carries lunchOptionId unchanged, null included.
            setBody(RespondRequest(lunchOptionId))
        }
        client.ensureSuccess(response)
        response.body<DataEnvelope<LunchDto>>().data
    }
}
