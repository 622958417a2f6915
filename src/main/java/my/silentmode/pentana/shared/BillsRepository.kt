package my.silentmode.pentana.shared

import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Bills: the payment proof upload. */
class BillsRepository(private val client: ApiClient) {
    /** Sends a proof of payment: the amount paid and a JPEG photo of the receipt. */
    suspend fun submitProof(amount: String, photo: ByteArray, fileName: String?) = withContext(Dispatchers.Main) {
        val response = client.http.post(client.urlFor("/proofs")) {
            header(HttpHeaders.Accept, "application/json")
            client.tokenStore.get()?.let { header(HttpHeaders.Authorization, "Bearer $it") }
            setBody(
                MultiPartFormDataContent(
                    formData {
                        append("amount", amount)
                        append(
                            key = "photo",
                            value = photo,
                            headers = Headers.build {
                                append(HttpHeaders.ContentType, "image/jpeg")
                                append(HttpHeaders.ContentDisposition, "filename=\"${fileName ?: "proof.jpg"}\"")
                            },
                        )
                    },
                ),
            )
        }
        client.ensureSuccess(response)
    }
}

/**
 * Upper bound on the saved filename's base name, so a long header cannot yield an overlong
 * filename.
 */
private const val MAX_RECEIPT_STEM_LENGTH = 100

/** Builds the saved-receipt filename from a Content-Disposition header. */
internal fun receiptFileName(contentDisposition: String?, proofId: Long): String {
    val fallback = "receipt-$proofId.pdf"
    val raw = contentDisposition
        ?.let { Regex("""filename="?([^";]+)"?""").find(it) }
        ?.groupValues
        ?.get(1)
        ?: return fallback

    // Keep only the final path segment (both separator styles) so a crafted name cannot walk
    // out of the target directory.
    val base = raw.substringAfterLast('/').substringAfterLast('\\')
    // Only letters, digits, '.', '_' and '-' survive, and leading dots go, e.g. "../My Bill.PDF"
    // gives "MyBill.PDF", then stem "MyBill".
    val clean = base.filter { it.isLetterOrDigit() || it in "._-" }.trimStart('.')
    // Any ".pdf" extension (in any case) is dropped here and added back below.
    val stem = (if (clean.endsWith(".pdf", ignoreCase = true)) clean.dropLast(4) else clean)
        .take(MAX_RECEIPT_STEM_LENGTH)
    // A name left empty, such as one of only dots or disallowed characters, falls back to
    // receipt-<proofId>.pdf.
    return if (stem.isEmpty()) fallback else "$stem.pdf"
}
