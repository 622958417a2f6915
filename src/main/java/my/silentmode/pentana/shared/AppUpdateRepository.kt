package my.silentmode.pentana.shared

import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import my.silentmode.pentana.shared.model.AndroidReleaseDto

/**
 * In-app update lookup for Android. The caller decides whether to act on the release
 * and handles downloading + installing it.
 */
class AppUpdateRepository(private val client: ApiClient) {

    /** Returns null when no release has been published yet (server responds 404). */
    suspend fun latestAndroidRelease(): AndroidReleaseDto? = withContext(Dispatchers.Main) {
        val res = client.http.get(client.urlFor("/android/latest")) {
            header(HttpHeaders.Accept, "application/json")
        }
        // Checked before ensureSuccess so that "nothing published yet" comes back as null and does
        // not go through the success check.
        if (res.status == HttpStatusCode.NotFound) return@withContext null
        client.ensureSuccess(res)
        res.body<AndroidReleaseDto>()
    }

    /**
     * Returns the latest release if it is strictly newer than [installedVersionCode],
     * otherwise null.
     */
    suspend fun availableUpdate(installedVersionCode: Int): AndroidReleaseDto? {
        val latest = latestAndroidRelease() ?: return null
        // Strict comparison: with 12 installed, a latest versionCode of 12 gives null and 13
        // returns the release.
        return if (latest.versionCode > installedVersionCode) latest else null
    }
}
