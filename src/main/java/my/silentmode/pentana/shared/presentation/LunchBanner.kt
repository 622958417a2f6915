package my.silentmode.pentana.shared.presentation

// A banner pointing at a single lunch ([targetLunchId]); [actionLabel] is the text of
// its action button.
data class LunchBanner(
  val title: String,
  val lines: List<String>,
  val actionLabel: String,
  val targetLunchId: Long,
)
