/*
 * Robolectric UI tests of the home dashboard. They drive the real app through AppTest's launch,
 * signIn and waitFor helpers against the stub server. They cover the full dashboard and where its
 * taps lead, an account with nothing due, a failed refresh and its retry, HomeStore recovering
 * from a connection error without any UI, and resending a rejected proof. Tests that stop the stub
 * start a new StubServer on the same port and log in again before continuing.
 */
package my.silentmode.pentana

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import my.silentmode.pentana.core.todayLong
import my.silentmode.pentana.shared.ApiClient
import my.silentmode.pentana.shared.AuthRepository
import my.silentmode.pentana.shared.DashboardRepository
import my.silentmode.pentana.shared.presentation.HomeStore
import my.silentmode.pentana.shared.presentation.HomeUiState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeTest : AppTest() {

    @Test
    fun memberSeesWhatNeedsThemAndWhatIsComingUpAndEachTapGoesWhereItSays() {
        // launch() gives a closable scenario, and use closes the activity even when a waitFor
        // times out.
        launch().use {
            signIn()
            waitFor("Hi, Aina Rahman")
            waitFor(todayLong())
            waitFor("Proof rejected")
            waitFor("MYR 120.00 due")
            waitFor("Futsal night")
            waitFor("2 activities open to join")
            waitFor("Questions, bugs or ideas")
            // Six todos: three rows, then the rest behind "+3 more".
            compose.onNodeWithText("+3 more · Vote for", substring = true).performScrollTo().performClick()
            waitFor("Committee replied")
            waitFor("Receipt for October dues")

            // After the list is expanded, "Vote for" matches more than one node, and
            // onNodeWithText would fail on several matches, so the first one is taken.
            compose.onAllNodesWithText("Vote for", substring = true)[0].performScrollTo().performClick()
            waitFor("3 lunches need your vote")
            compose.onNodeWithText("Home").performClick()
            compose.onNodeWithText("Ask the committee").performScrollTo().performClick()
            waitFor("Add a dark mode")
        }
    }

    @Test
    fun anAccountWithNothingDueIsAllClear() {
        launch().use {
            signIn("clear@pentana.test", "clear-pass")
            waitFor("You're all clear")
        }
    }

    @Test
    fun aFailedRefreshShowsTheErrorAndRetryLoadsAgain() {
        launch().use {
            signIn()
            waitFor("Proof rejected")
            val port = stub.baseUrl.substringAfterLast(':').substringBefore('/').toInt()
            // Once the stub is stopped, the refresh set off by the swipe cannot reach the server
            // and ends in the error text.
            stub.after()
            // onNode fails unless exactly one node has a scroll action, so the swipe lands on the
            // scrollable dashboard.
            compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
            waitFor("Couldn't load your dashboard. Pull down to refresh.")

            // Reuses the old port so that the client the app already built reaches the new server.
            val again = StubServer(port = port).apply { before() }
            try {
                // The new stand-in knows no token yet: sign in again through the app's own repository.
                onMain { app.container.auth.login("member@pentana.test", "member-pass", "test") }
                compose.onNodeWithText("Try again").performClick()
                waitFor("Proof rejected")
            } finally {
                // Stopped in finally so that the second server does not outlive a failed wait.
                again.after()
            }
        }
    }

    @Test
    fun homeStoreLoadsAgainAfterAnError() {
        // Nothing listens on a fresh free port, so the first load the store makes ends in Error,
        // and the test waits for that before any server exists.
        val client = ApiClient("http://127.0.0.1:${freePort()}/api/v1", MemoryTokenStore())
        val store = HomeStore(DashboardRepository(client))
        waitUntil { store.state.value is HomeUiState.Error }
        // Opened on the client's own port, cut out of baseUrl the same way as in the refresh test.
        val server = StubServer(port = client.baseUrl.substringAfterLast(':').substringBefore('/').toInt()).apply { before() }
        try {
            onMain { AuthRepository(client).login("member@pentana.test", "member-pass", "test") }
            store.load()
            waitUntil { store.state.value is HomeUiState.Content }
            // The test expects refreshing to be false again as soon as refresh returns on the main
            // thread, and the content to still hold rejected proofs.
            onMain { store.refresh() }
            assertEquals(false, store.refreshing.value)
            assertTrue((store.state.value as HomeUiState.Content).data.rejectedProofs.isNotEmpty())
        } finally {
            server.after()
            // Runs after the server is stopped, also when an assertion failed.
            store.clear()
        }
    }

    @Test
    fun aResubmittedProofLeavesNeedsYouAndShowsAsInReview() {
        launch().use { scenario ->
            signIn()
            // waitFor returns the node it found, so the rejected-proof row is tapped directly.
            waitFor("Proof rejected").performClick()
            waitFor("Submit payment proof")
            compose.onNodeWithText("Amount paid (MYR)").performTextInput("60.00")
            compose.onNodeWithText("Add receipt photo").performClick()
            // pickPhoto needs the scenario, which is why this test takes the lambda parameter.
            pickPhoto(scenario)
            waitFor("receipt.jpg")
            compose.onNodeWithText("Send proof").performClick()
            waitFor("Proof sent. The committee will review it.")
            compose.onNodeWithText("Done").performClick()
            waitFor("Proof in review · MYR 60.00")
            waitGone("Proof rejected")
        }
    }
}
