/*
 * Possible states of creating a support ticket: idle, sending, sent with its id, or failed with a
 * message.
 */
package my.silentmode.pentana.shared.presentation

sealed interface SupportCreateState {
    data object Idle : SupportCreateState
    data object Sending : SupportCreateState
    data class Sent(val ticketId: Long) : SupportCreateState
    data class Error(val message: String) : SupportCreateState
}
