package my.silentmode.pentana.shared.presentation

// A changelog entry of a lunch. [message] is the text shown for it; [canUndo] tells
// whether the entry may be undone.
data class LunchChange(
  val seq: Long,
  val lunchId: Long,
  val message: String,
  val canUndo: Boolean,
)
