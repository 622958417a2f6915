package my.silentmode.pentana.shared.presentation

/** The Lunch feature's whole screen state. */
data class LunchAgenda(
    val banner: LunchBanner?,
    val sections: List<LunchAgendaSection>,
)
