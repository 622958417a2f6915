package my.silentmode.pentana.shared.presentation

// One row in the lunch agenda. [eyebrow], [detail], [subtitle] and [menuPreview] are
// optional lines; [accessibilityLabel] is the spoken label for the row.
data class LunchAgendaRow(
  val lunchId: Long,
  val kind: LunchRowKind,
  val isToday: Boolean,
  val weekday: String,
  val day: String,
  val eyebrow: String?,
  val title: String,
  val detail: String?,
  val subtitle: String?,
  val menuPreview: String?,
  val urgent: Boolean,
  val action: LunchRowAction,
  val accessibilityLabel: String,
)
