package my.silentmode.pentana.shared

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
