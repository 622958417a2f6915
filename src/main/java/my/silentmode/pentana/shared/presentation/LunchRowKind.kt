package my.silentmode.pentana.shared.presentation

// The state of a lunch row.
enum class LunchRowKind {
  /**
   * Entry order fixes ordinals, so reordering changes ordinal comparisons.
   */
  Past,
  Closed,
  NeedsVote,
  Ordered,
}
