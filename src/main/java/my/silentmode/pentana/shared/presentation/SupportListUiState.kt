/*
 * Models the support list screen as exactly one of: loading, an error message, or open and closed
 * ticket lists.
 */
package my.silentmode.pentana.shared.presentation

import my.silentmode.pentana.shared.model.SupportTicketDto

sealed interface SupportListUiState {
    data object Loading : SupportListUiState
    data class Error(val message: String) : SupportListUiState
    data class Content(
        val open: List<SupportTicketDto>,
        val closed: List<SupportTicketDto>,
    ) : SupportListUiState
}
