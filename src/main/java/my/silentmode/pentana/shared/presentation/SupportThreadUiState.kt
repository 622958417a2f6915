/*
 * Represents a support thread screen as exactly one of three states: loading, an error carrying
 * its message, or loaded ticket detail.
 */
package my.silentmode.pentana.shared.presentation

import my.silentmode.pentana.shared.model.SupportTicketDetailDto

/** UI state for a support ticket thread. */
sealed interface SupportThreadUiState {
    data object Loading : SupportThreadUiState
    data class Error(val message: String) : SupportThreadUiState
    data class Content(val detail: SupportTicketDetailDto) : SupportThreadUiState
}
