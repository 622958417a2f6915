/*
 * Home screen state is loading, an error message, or the loaded dashboard.
 */
package my.silentmode.pentana.shared.presentation

import my.silentmode.pentana.shared.model.DashboardDto

sealed interface HomeUiState {
    data object Loading : HomeUiState
    data class Error(val message: String) : HomeUiState
    data class Content(val data: DashboardDto) : HomeUiState
}
