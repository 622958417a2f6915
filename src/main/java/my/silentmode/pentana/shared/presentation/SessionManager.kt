/*
 * Keeps the session in one StateFlow: Loading until bootstrap, then SignedOut or SignedIn.
 * bootstrap and login both end in signedIn, which adds the unread count. Every method here catches
 * its failures and turns them into a SignedOut state, a returned text or no change, while
 * cancellation is always rethrown. All calls suspend in the caller's coroutine.
 */
package my.silentmode.pentana.shared.presentation

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import my.silentmode.pentana.shared.ApiException
import my.silentmode.pentana.shared.AuthRepository
import my.silentmode.pentana.shared.NotificationsRepository
import my.silentmode.pentana.shared.model.UserDto

sealed interface SessionState {
    data object Loading : SessionState
    /** [error] is the last sign-in failure; [busy] while a sign-in is on its way. */
    data class SignedOut(val error: String? = null, val busy: Boolean = false) : SessionState
    data class SignedIn(val user: UserDto, val unreadCount: Int = 0) : SessionState
}

/** Who is signed in: bootstrap from the stored token, sign in and out, the account's own actions. */
class SessionManager(
    private val auth: AuthRepository,
    private val notifications: NotificationsRepository,
    private val deviceName: String = "Android",
) {
    private val _state = MutableStateFlow<SessionState>(SessionState.Loading)
    val state: StateFlow<SessionState> = _state.asStateFlow()

    /** No token: signed out. A token: `me()` decides whether it still works. */
    suspend fun bootstrap() {
        // With no stored token, no request is made at all.
        if (!auth.isLoggedIn) {
            _state.value = SessionState.SignedOut()
            return
        }
        // Any failure of me() ends signed out with no error text, whether the token was refused or
        // the network failed.
        _state.value = try {
            signedIn(auth.me())
        } catch (e: CancellationException) { throw e }
          catch (e: Exception) { SessionState.SignedOut() }
    }

    suspend fun login(email: String, password: String) {
        // Ignored when a field is blank or a sign-in is already running. The busy check only looks
        // at SignedOut, so a call made from Loading or SignedIn goes through.
        if (email.isBlank() || password.isBlank() || (_state.value as? SessionState.SignedOut)?.busy == true) return
        _state.value = SessionState.SignedOut(busy = true)
        // An ApiException shows the server's message and any other failure a network text. Both
        // outcomes replace the busy state.
        _state.value = try {
            signedIn(auth.login(email.trim(), password, deviceName))
        } catch (e: CancellationException) { throw e }
          catch (e: ApiException) { SessionState.SignedOut(e.message) }
          catch (e: Exception) { SessionState.SignedOut("Couldn't reach the server. Please try again.") }
    }

    /**
     * The local state becomes SignedOut even when the server call fails.
     */
    suspend fun logout() {
        try {
            auth.logout()
        } catch (e: CancellationException) { throw e }
          catch (e: Exception) { }
        _state.value = SessionState.SignedOut()
    }

    /** Returns an error text, or null when the nickname was saved. A blank one clears it. */
    suspend fun updateNickname(nickname: String): String? {
        // Only a signed-in session can change its nickname; otherwise the text is returned and no
        // call is made.
        val current = _state.value as? SessionState.SignedIn ?: return "You're signed out."
        return try {
            // A blank or spaces-only entry becomes null, which clears the nickname. For example, "
            // Bee " is sent as "Bee".
            val user = auth.updateNickname(nickname.trim().ifEmpty { null })
            // Keeps unreadCount and swaps in the user the server returned.
            _state.value = current.copy(user = user)
            null
        } catch (e: CancellationException) { throw e }
          catch (e: ApiException) { e.message }
          catch (e: Exception) { "Couldn't save your nickname. Please try again." }
    }

    suspend fun markAllRead() {
        // The count the server returns becomes the badge. A failed call leaves the state
        // untouched, and so does a session that signed out meanwhile.
        val unread = try { notifications.markAllRead() } catch (e: CancellationException) { throw e } catch (e: Exception) { return }
        (_state.value as? SessionState.SignedIn)?.let { _state.value = it.copy(unreadCount = unread) }
    }

    /**
     * A failing unread-count fetch doesn't block sign-in; the badge just starts at 0.
     */
    private suspend fun signedIn(user: UserDto): SessionState.SignedIn {
        val unread = try { notifications.notifications().unreadCount } catch (e: CancellationException) { throw e } catch (e: Exception) { 0 }
        return SessionState.SignedIn(user, unread)
    }
}
