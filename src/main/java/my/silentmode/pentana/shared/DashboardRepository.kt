/*
 * Fetches the signed-in user's Home dashboard in one GET, sending the stored token as a bearer
 * header when there is one, and returns the `data` field of the JSON envelope.
 */
package my.silentmode.pentana.shared

import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import my.silentmode.pentana.shared.model.DashboardDto
import my.silentmode.pentana.shared.model.DataEnvelope

/** The Home dashboard of the signed-in user. */
class DashboardRepository(private val client: ApiClient) {
    suspend fun dashboard(): DashboardDto = withContext(Dispatchers.Main) {
        val response = client.http.get(client.urlFor("/dashboard")) {
            header(HttpHeaders.Accept, "application/json")
            // With no stored token the request goes out without Authorization.
            client.tokenStore.get()?.let { header(HttpHeaders.Authorization, "Bearer $it") }
        }
        // Must come before body(), because an error reply wouldn't decode as the envelope;
        // checking first turns it into ApiException with the server's message.
        client.ensureSuccess(response)
        response.body<DataEnvelope<DashboardDto>>().data
    }
}
