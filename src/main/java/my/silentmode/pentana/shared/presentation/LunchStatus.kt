package my.silentmode.pentana.shared.presentation

/**
 * A lunch's response status.
 */
enum class LunchStatus { VoteNow, Responded, Closed }
