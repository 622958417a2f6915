/*
 * Forwards session actions to the shared SessionManager and exposes its state; fire-and-forget
 * actions launch in viewModelScope, so they are cancelled when this ViewModel is cleared.
 */
package my.silentmode.pentana.ui.session

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import my.silentmode.pentana.shared.presentation.SessionManager
import my.silentmode.pentana.shared.presentation.SessionState

class SessionViewModel(
    private val sessionManager: SessionManager,
) : ViewModel() {
    val state: StateFlow<SessionState> = sessionManager.state

    fun bootstrap() { viewModelScope.launch { sessionManager.bootstrap() } }
    fun login(email: String, password: String) { viewModelScope.launch { sessionManager.login(email, password) } }
    fun logout() { viewModelScope.launch { sessionManager.logout() } }
    /**
     * Suspends instead of launching, so the caller receives the manager's String? result and
     * supplies its own scope.
     */
    suspend fun updateNickname(nickname: String): String? = sessionManager.updateNickname(nickname)
    fun markNotificationsRead() { viewModelScope.launch { sessionManager.markAllRead() } }
}
