/*
 * Wraps the support-ticket endpoints: listing, fetching, opening, replying to and resolving
 * tickets, plus downloading attachments as raw bytes. Requests get their Accept header and their
 * optional Bearer token from authedGet or authHeaders, or inline in attachment. Every call passes
 * its response to ensureSuccess before reading it. All responses except the attachment are
 * unwrapped from a DataEnvelope's data field. The attachment download is gated by sameOrigin, so
 * the token is sent only to URLs that match the client's base URL.
 */
package my.silentmode.pentana.shared

import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readRawBytes
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.Url
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import my.silentmode.pentana.shared.model.DataEnvelope
import my.silentmode.pentana.shared.model.SupportMessageDto
import my.silentmode.pentana.shared.model.SupportTicketDetailDto
import my.silentmode.pentana.shared.model.SupportTicketDto


/** True iff [url] is on the same origin (scheme + host + port) as [baseUrl] and carries no user info. */
fun sameOrigin(url: String, baseUrl: String): Boolean {
    val target = Url(url)
    val base = Url(baseUrl)
    // Ktor fills in the protocol's default port, so an https target with an explicit :443 still
    // matches an https base that has no port.
    return target.protocol == base.protocol &&
        target.host == base.host &&
        target.port == base.port &&
        target.user == null
}

/**
 * Thin authenticated API over the support-ticket endpoints. The screenshot rides as
 * multipart (field `screenshot`); attachments are fetched as authed bytes.
 */
class SupportRepository(private val client: ApiClient) {

    /**
     * authedGet has already checked the status, so this line only unwraps the list from the
     * envelope.
     */
    suspend fun tickets(): List<SupportTicketDto> = withContext(Dispatchers.Main) {
        authedGet("/support-tickets").body<DataEnvelope<List<SupportTicketDto>>>().data
    }

    suspend fun ticket(id: Long): SupportTicketDetailDto = withContext(Dispatchers.Main) {
        authedGet("/support-tickets/$id").body<DataEnvelope<SupportTicketDetailDto>>().data
    }

    /** Open a ticket. [screenshot] is optional JPEG bytes; null omits the part. */
    suspend fun open(
        type: String,
        subject: String,
        body: String,
        screenshot: ByteArray?,
        fileName: String?,
    ): SupportTicketDetailDto = withContext(Dispatchers.Main) {
        // The body is sent as multipart form data, not JSON, so the optional screenshot bytes can
        // travel with the text fields.
        val response = client.http.post(client.urlFor("/support-tickets")) {
            authHeaders()
            setBody(
                MultiPartFormDataContent(
                    formData {
                        append("type", type)
                        append("subject", subject)
                        append("body", body)
                        if (screenshot != null) {
                            append(
                                key = "screenshot",
                                value = screenshot,
                                headers = Headers.build {
                                    append(HttpHeaders.ContentType, "image/jpeg")
                                    // Without a fileName, the part is named screenshot.jpg. The
                                    // content type is always image/jpeg, whatever the bytes are.
                                    append(HttpHeaders.ContentDisposition, "filename=\"${fileName ?: "screenshot.jpg"}\"")
                                },
                            )
                        }
                    },
                ),
            )
        }
        client.ensureSuccess(response)
        response.body<DataEnvelope<SupportTicketDetailDto>>().data
    }

    suspend fun reply(id: Long, body: String): SupportMessageDto = withContext(Dispatchers.Main) {
        val response = client.http.post(client.urlFor("/support-tickets/$id/replies")) {
            authHeaders()
            contentType(ContentType.Application.Json)
            // ReplyBody is serialized as a JSON object with a single body field.
            setBody(ReplyBody(body))
        }
        client.ensureSuccess(response)
        response.body<DataEnvelope<SupportMessageDto>>().data
    }

    suspend fun resolve(id: Long): SupportTicketDetailDto = withContext(Dispatchers.Main) {
        // No request body is sent; the ticket id in the path is all the endpoint receives.
        val response = client.http.post(client.urlFor("/support-tickets/$id/resolve")) {
            authHeaders()
        }
        client.ensureSuccess(response)
        response.body<DataEnvelope<SupportTicketDetailDto>>().data
    }

    /**
     * Fetch an authed attachment. [url] must be on the API host; it is requested as is
     * and sends the Bearer.
     */
    suspend fun attachment(url: String): ByteArray = withContext(Dispatchers.Main) {
        // Only ever send the Bearer token to the API host.
        require(sameOrigin(url, client.baseUrl)) { "Attachment URL is not on the API host" }
        // The URL is used as given, not passed through urlFor, because the caller supplies an
        // absolute address that was checked above.
        val response = client.http.get(url) {
            header(HttpHeaders.Accept, "application/json, image/*")
            client.tokenStore.get()?.let { header(HttpHeaders.Authorization, "Bearer $it") }
        }
        client.ensureSuccess(response)
        response.readRawBytes()
    }

    @Serializable
    private data class ReplyBody(val body: String)

    /**
     * Used by the POST methods. It reads the token on each request, so a token saved or cleared in
     * between applies to the next call.
     */
    private fun HttpRequestBuilder.authHeaders() {
        header(HttpHeaders.Accept, "application/json")
        client.tokenStore.get()?.let { header(HttpHeaders.Authorization, "Bearer $it") }
    }

    /**
     * Returns the response undecoded after the status check, so each caller picks its own envelope
     * type.
     */
    private suspend fun authedGet(path: String): HttpResponse {
        val token = client.tokenStore.get()
        val response = client.http.get(client.urlFor(path)) {
            header(HttpHeaders.Accept, "application/json")
            token?.let { header(HttpHeaders.Authorization, "Bearer $it") }
        }
        client.ensureSuccess(response)
        return response
    }
}
