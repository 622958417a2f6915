package my.silentmode.pentana.shared.presentation

/** One menu group of options. */
data class LunchSheetMenu(
    /** The group's heading. */
    val heading: String,
    val options: List<LunchSheetOption>,
)
