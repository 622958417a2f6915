package my.silentmode.pentana.shared.presentation

/** Ticket states used for sorting and display. */
enum class SupportStatus { OPEN, REPLIED, CLOSED }
