/*
 * Tests sign-in, account actions and the session lifecycle. UI tests run through the app against
 * the stub server. Direct tests build AppUpdateRepository and SessionManager on a fresh ApiClient
 * with an in-memory token store. Where persistence matters, the app is launched twice, to show
 * that a stored token skips sign-in and that the release check is not repeated on the next start.
 * Direct calls run through onMain, and the test reads the manager's state value right after each
 * one.
 */
package my.silentmode.pentana

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import my.silentmode.pentana.shared.ApiClient
import my.silentmode.pentana.shared.ApiException
import my.silentmode.pentana.shared.AppUpdateRepository
import my.silentmode.pentana.shared.AuthRepository
import my.silentmode.pentana.shared.NotificationsRepository
import my.silentmode.pentana.shared.presentation.SessionManager
import my.silentmode.pentana.shared.presentation.SessionState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SessionTest : AppTest() {

    @Test
    fun wrongPasswordShowsTheServersErrorAndTheRightOneOpensTheTabsAgainAfterARestart() {
        launch().use {
            signIn(password = "wrong")
            // The server's own message is expected on screen word for word.
            waitFor("These credentials do not match our records.")
            // The field is cleared first because performTextInput adds to the text already there.
            compose.onNodeWithText("Password").performTextClearance()
            compose.onNodeWithText("Password").performTextInput("member-pass")
            compose.onNodeWithText("Sign in").performClick()
            waitFor("Hi, Aina Rahman")
        }
        // The token is stored: a new start goes straight to the tabs.
        launch().use { waitFor("Hi, Aina Rahman") }
    }

    @Test
    fun accountActionsChangeTheNicknameMarkAllReadAndLogOut() {
        launch().use {
            signIn()
            waitFor("Hi, Aina Rahman")
            compose.onNodeWithContentDescription("Account").performClick()
            // The account menu shows the unread count. After "Mark all read" it is opened again to
            // read the new count.
            waitFor("2 unread notifications")
            compose.onNodeWithText("Mark all read").performClick()
            compose.onNodeWithContentDescription("Account").performClick()
            waitFor("0 unread notifications")
            compose.onNodeWithText("Change nickname").performClick()
            compose.onNodeWithText("Nickname").performTextInput("Ainz")
            compose.onNodeWithText("Save").performClick()
            waitFor("Hi, Ainz")

            compose.onNodeWithContentDescription("Account").performClick()
            compose.onNodeWithText("Log out").performClick()
            // Signing in as a second account right after logout shows that account's name and its
            // all-clear state, so nothing from the first session remains on screen.
            signIn("clear@pentana.test", "clear-pass")
            waitFor("Hi, Chen Clear")
            waitFor("You're all clear")
        }
    }

    @Test
    fun aNewerReleaseShowsTheBannerAndDismissHidesIt() {
        launch().use {
            signIn()
            waitFor("Version 1.7 is available")
            compose.onNodeWithText("Dismiss").performClick()
            waitGone("Version 1.7 is available")
        }
        // Checked once: the next start within a day asks nothing.
        launch().use {
            waitFor("Hi, Aina Rahman")
            compose.waitForIdle()
            // The count is taken after waitForIdle, so a banner still on its way in cannot slip
            // past the check.
            assertTrue(compose.onAllNodesWithTextCount("Version 1.7 is available") == 0)
        }
    }

    @Test
    fun noPublishedReleaseOrNoNewerOneGivesNoUpdate() {
        val client = ApiClient(stub.baseUrl, MemoryTokenStore())
        val updates = AppUpdateRepository(client)
        // Version 8 gets no update and version 7 gets release 8, so an update is offered only when
        // the published version code is higher than the one passed.
        assertEquals(null, onMain { updates.availableUpdate(8) })
        assertEquals(8, onMain { updates.availableUpdate(7) }?.versionCode)

        // Map plus a pair replaces the existing key, so the copy differs from the seed only in
        // having an empty android_releases.
        val seed = Json.parseToJsonElement(File("stubs/seed.json").readText()).jsonObject
        val noReleases = File.createTempFile("seed", ".json").apply {
            deleteOnExit()
            writeText(JsonObject(seed + ("android_releases" to JsonArray(emptyList()))).toString())
        }
        // A second StubServer serves that copy on its own port. It is stopped in finally.
        val empty = StubServer(noReleases).apply { before() }
        try {
            // With no releases published, even version 0 gets no update.
            assertNull(onMain { AppUpdateRepository(ApiClient(empty.baseUrl, MemoryTokenStore())).availableUpdate(0) })
        } finally {
            empty.after()
        }
    }

    @Test
    fun bootstrapSignsOutOnARevokedTokenAndBlankFieldsAreNotSent() {
        val client = ApiClient(stub.baseUrl, MemoryTokenStore())
        val manager = SessionManager(AuthRepository(client), NotificationsRepository(client))
        // The token store starts empty, so bootstrap has nothing to check and stays signed out.
        onMain { manager.bootstrap() }
        assertEquals(SessionState.SignedOut(), manager.state.value)

        // A blank email keeps the state SignedOut.
        onMain { manager.login(" ", "member-pass") }
        assertEquals(SessionState.SignedOut(), manager.state.value)

        // A token the server does not accept also ends bootstrap signed out.
        client.tokenStore.save("revoked")
        onMain { manager.bootstrap() }
        assertEquals(SessionState.SignedOut(), manager.state.value)

        onMain { manager.login("member@pentana.test", "member-pass") }
        assertEquals(2, (manager.state.value as SessionState.SignedIn).unreadCount)
        // A blank nickname gives null, while 51 characters gives a non-null result.
        assertEquals(null, onMain { manager.updateNickname("  ") })
        assertTrue(onMain { manager.updateNickname("x".repeat(51)) } != null)
        onMain { manager.logout() }
        // Logout empties the token store, and the next authenticated call is expected to fail with
        // ApiException status 401.
        assertNull(client.tokenStore.get())
        val error = runCatching { onMain { AuthRepository(client).me() } }.exceptionOrNull()
        assertEquals(401, (error as ApiException).status)
    }
}

/**
 * Counts matching nodes and returns 0 when there are none, where onNode would throw.
 */
private fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithTextCount(text: String) =
    onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().size
