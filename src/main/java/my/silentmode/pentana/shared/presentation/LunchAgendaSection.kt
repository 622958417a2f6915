package my.silentmode.pentana.shared.presentation

// One day-section of the lunch agenda: a heading and its rows.
data class LunchAgendaSection(
  val title: String,
  val rows: List<LunchAgendaRow>,
)
