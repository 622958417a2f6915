package my.silentmode.pentana.shared.presentation

/**
 * One option of a legacy lunch's flat option list.
 */
data class LunchSheetLegacyOption(
    val mealOptionId: Long,
    val name: String,
    val selected: Boolean,
)
