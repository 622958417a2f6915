package my.silentmode.pentana.shared.presentation

// The button shown at the end of a lunch row.
enum class LunchRowAction {
  /**
   * Entry order fixes ordinals, so reordering changes ordinal comparisons.
   */
  Vote,
  Change,
  View,
}
