package my.silentmode.pentana.shared.presentation

/**
 * The view model the lunch sheet renders from.
 */
data class LunchSheet(
    val lunchId: Long,
    val title: String,
    /** Status badge text. */
    val status: String,
    val urgent: Boolean,
    /** Whether responses are still open. */
    val isOpen: Boolean,
    /** Option lists grouped by menu. */
    val menus: List<LunchSheetMenu>,
    /** Flat option list of a legacy lunch. */
    val legacyOptions: List<LunchSheetLegacyOption>,
    /** Whether the "not attending" row is selected. */
    val notAttendingSelected: Boolean,
    /** Pick summary of a closed lunch, if any. */
    val closedSummary: String?,
    /** The next lunch to vote for, if any. */
    val next: LunchSheetNext?,
)
