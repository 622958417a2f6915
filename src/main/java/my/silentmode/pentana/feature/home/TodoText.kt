package my.silentmode.pentana.feature.home

/** A todo row's words: title, detail line and the cue on its pill. */
data class TodoText(
    val title: String,
    val detail: String,
    val cue: String,
    val titleIsMoney: Boolean = false,
)
