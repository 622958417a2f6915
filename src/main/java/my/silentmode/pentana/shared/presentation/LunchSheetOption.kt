package my.silentmode.pentana.shared.presentation

/** One option row of a menu group. */
data class LunchSheetOption(
    val lunchOptionId: Long,
    val name: String,
    /** Whether this option is selected. */
    val selected: Boolean,
)
