package my.silentmode.pentana.core

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import my.silentmode.pentana.shared.presentation.parseIsoInstant

/** An ISO-8601 instant as epoch milliseconds, or null when it does not parse. */
fun parseIso(iso: String): Long? = parseIsoInstant(iso)?.let { it * 1000 }

private fun format(iso: String?, pattern: String): String =
    iso?.let(::parseIso)?.let {
        Instant.ofEpochMilli(it).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH))
    }.orEmpty()

/** "17 Dec 2026, 9:30 AM"; blank when [iso] is null or does not parse. */
fun dateTimeMedium(iso: String?): String = format(iso, "d MMM yyyy, h:mm a")

/** "just now", "5 min ago", "3 h ago", "2 d ago", then the date; blank when [iso] does not parse. */
fun relativeTimeFrom(iso: String, nowMillis: Long = System.currentTimeMillis()): String {
    val minutes = (nowMillis - (parseIso(iso) ?: return "")) / 60_000
    return when {
        minutes < 1 -> "just now"
        minutes < 60 -> "$minutes min ago"
        minutes < 24 * 60 -> "${minutes / 60} h ago"
        minutes < 7 * 24 * 60 -> "${minutes / (24 * 60)} d ago"
        else -> format(iso, "d MMM yyyy")
    }
}

/** The greeting's date line, e.g. "Thursday, 17 December". */
fun todayLong(): String = LocalDate.now().format(DateTimeFormatter.ofPattern("EEEE, d MMMM", Locale.ENGLISH))
