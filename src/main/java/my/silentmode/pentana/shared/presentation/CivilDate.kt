package my.silentmode.pentana.shared.presentation

/** A calendar date without a zone. */
data class CivilDate(val year: Int, val month: Int, val day: Int)
