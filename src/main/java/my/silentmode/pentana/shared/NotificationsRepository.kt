/*
 * Reads and updates the user's notifications through the shared API client. Each call reads the
 * stored token, adds it as a Bearer header when present, passes the response to ensureSuccess and
 * then decodes a NotificationsPageDto.
 */
package my.silentmode.pentana.shared

import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.http.HttpHeaders
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import my.silentmode.pentana.shared.model.NotificationsPageDto

class NotificationsRepository(private val client: ApiClient) {
    /** Fetches the notifications page. */
    suspend fun notifications(): NotificationsPageDto = withContext(Dispatchers.Main) {
        val token = client.tokenStore.get()
        val resp = client.http.get(client.urlFor("/notifications")) {
            header(HttpHeaders.Accept, "application/json")
            // With no stored token, the request still goes out, just without an Authorization
            // header.
            if (token != null) header(HttpHeaders.Authorization, "Bearer $token")
        }
        // The status goes through ensureSuccess before the body is parsed as a page.
        client.ensureSuccess(resp)
        resp.body<NotificationsPageDto>()
    }

    /** Mark all read; returns the unread count from the response. */
    suspend fun markAllRead(): Int = withContext(Dispatchers.Main) {
        val token = client.tokenStore.get()
        val resp = client.http.post(client.urlFor("/notifications/read")) {
            header(HttpHeaders.Accept, "application/json")
            if (token != null) header(HttpHeaders.Authorization, "Bearer $token")
        }
        client.ensureSuccess(resp)
        // The whole response is decoded as a page, but only its unreadCount leaves this method.
        resp.body<NotificationsPageDto>().unreadCount
    }
}
