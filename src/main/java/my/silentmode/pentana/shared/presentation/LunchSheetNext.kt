package my.silentmode.pentana.shared.presentation

/** The next lunch the sheet offers to vote for. */
data class LunchSheetNext(val lunchId: Long, val label: String)
