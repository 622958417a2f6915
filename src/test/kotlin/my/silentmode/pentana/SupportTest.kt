/*
 * Tests the member support inbox end to end against the stub server: asking a question with a
 * screenshot, replying, resolving a ticket and recovering a failed reply. Some tests drive the
 * Compose UI through the steps in AppTest. Others call SupportListStore and SupportThreadStore
 * directly and wait on their state flows with waitUntil. Where a test calls stub.after(), it stops
 * the server partway through so that the next request fails.
 */
package my.silentmode.pentana

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import my.silentmode.pentana.shared.ApiClient
import my.silentmode.pentana.shared.SupportRepository
import my.silentmode.pentana.shared.presentation.SupportCreateState
import my.silentmode.pentana.shared.presentation.SupportImage
import my.silentmode.pentana.shared.presentation.SupportListStore
import my.silentmode.pentana.shared.presentation.SupportListUiState
import my.silentmode.pentana.shared.presentation.SupportThreadStore
import my.silentmode.pentana.shared.presentation.SupportThreadUiState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SupportTest : AppTest() {

    /**
     * Signs in with the default member account, then waits for a ticket subject that the server's
     * starting data provides. That wait shows the inbox list has loaded before the caller acts.
     */
    private fun openInbox() {
        signIn()
        waitFor("Ask the committee")
        compose.onNodeWithText("Ask the committee").performScrollTo().performClick()
        waitFor("Add a dark mode")
    }

    @Test
    fun askAQuestionWithAScreenshotThenReplyInItsThread() {
        // ActivityScenario is Closeable, so use closes the activity when the block ends, even if
        // an assertion throws.
        launch().use { scenario ->
            openInbox()
            // The button's label sits below a semantics barrier of its own.
            compose.onNodeWithText("Ask a question", useUnmergedTree = true).performClick()
            waitFor("New question")
            compose.onNodeWithText("Message").performTextInput("I paid October twice.")
            // Only the message has been typed so far, so sending must stay disabled while the
            // subject is empty.
            compose.onNodeWithText("Send to committee").assertIsNotEnabled()
            compose.onNodeWithText("Subject").performTextInput("Paid twice")
            compose.onNodeWithText("Add screenshot").performClick()
            // Clicking Add screenshot opened the picker; pickPhoto answers it with a PNG-named
            // JPEG file.
            pickPhoto(scenario, name = "screen.png")
            // The chosen file's name showing up confirms the picked file reached the form before
            // sending.
            waitFor("screen.png")
            compose.onNodeWithText("Send to committee").performClick()

            waitFor("I paid October twice.")
            // The thumbnail shows only once the thread finds the loaded image under its message's id.
            waitFor("Screenshot")
            compose.onNodeWithText("Write a reply").performTextInput("The bank slip is attached.")
            compose.onNodeWithContentDescription("Send reply").performClick()
            waitFor("The bank slip is attached.")
        }
    }

    @Test
    fun aCommitteeReplyShowsAsTheCommitteesAndResolvingClosesTheTicket() {
        // A second client signs in as the committee and replies to ticket 3 before the app
        // launches. The member's app should then find the reply already there.
        val committee = SupportRepository(signedInClient(stub.baseUrl, "committee@pentana.test", "committee-pass"))
        onMain { committee.reply(3, "We'll add it next release.") }
        launch().use {
            openInbox()
            compose.onNodeWithText("Add a dark mode").performClick()
            waitFor("We'll add it next release.")
            // The reply must be attributed to the committee, and the thread must show the
            // Committee replied status.
            waitFor("Committee")
            waitFor("Committee replied")
            waitFor("Tandakan selesai").performClick()
            waitFor("Tandakan selesai?")
            // The label now matches both the opening button and the confirm button in the dialog,
            // so the test clicks the last exact match.
            compose.onAllNodesWithTextExact("Tandakan selesai").last().performClick()
            waitFor("You marked this resolved", substring = true)
            // This clicks the content description of the back button, leaving the thread for the
            // list.
            compose.onNodeWithContentDescription("Voltar").performClick()
            compose.onNodeWithText("Closed").performClick()
            waitFor("App crashes when opening lunches")
            waitFor("Add a dark mode")
        }
    }

    @Test
    fun aFailedReplyComesBackIntoTheField() {
        launch().use {
            openInbox()
            compose.onNodeWithText("Add a dark mode").performClick()
            waitFor("Write a reply")
            // Stopping the server here lets the thread load first, while the reply that follows
            // cannot reach it.
            stub.after()
            compose.onNodeWithText("Write a reply").performTextInput("Still there?")
            compose.onNodeWithContentDescription("Send reply").performClick()
            waitFor("Couldn't send your reply. Please try again.")
            compose.onNodeWithText("OK").performClick()
            // After the error dialog is dismissed, the unsent text must be back in the reply
            // field.
            waitFor("Still there?")
        }
    }

    @Test
    fun createTellsAValidationErrorFromOtherFailuresAndListsRepliedFirst() {
        val client = signedInClient(stub.baseUrl, "member@pentana.test", "member-pass")
        val store = SupportListStore(SupportRepository(client))
        // Nothing calls a load method, so the test relies on the store starting its own load when
        // it is built.
        waitUntil { store.state.value is SupportListUiState.Content }
        val content = store.state.value as SupportListUiState.Content
        // The replied ticket is expected to come ahead of the other open ticket.
        assertEquals(listOf("Receipt for October dues", "Add a dark mode"), content.open.map { it.subject })
        assertEquals(listOf("App crashes when opening lunches"), content.closed.map { it.subject })

        // Bytes that are not an image must give the specific validation message, not the generic
        // failure checked below.
        store.create("question", "Receipt", "Here it is", "not an image".toByteArray(), "x.jpg")
        waitUntil { store.create.value !is SupportCreateState.Sending }
        assertEquals(SupportCreateState.Error("Please check your question. Screenshots must be images under 5 MB."), store.create.value)

        store.resetCreate()
        // There is no wait before the assertion, so a blank subject must be turned away at once,
        // with the state left Idle.
        store.create("question", "  ", "Here it is", null, null)
        assertEquals(SupportCreateState.Idle, store.create.value)

        // With the server stopped, a valid question must end in the generic retry message.
        stub.after()
        store.create("question", "Receipt", "Here it is", null, null)
        waitUntil { store.create.value !is SupportCreateState.Sending }
        assertEquals(SupportCreateState.Error("Couldn't send. Please try again."), store.create.value)
        store.clear()
    }

    @Test
    fun screenshotsAreFetchedOnceWithTheTokenAndOnlyFromTheApiHost() {
        val client = signedInClient(stub.baseUrl, "member@pentana.test", "member-pass")
        val store = SupportThreadStore(SupportRepository(client), 3)
        waitUntil { store.state.value is SupportThreadUiState.Content }
        val message = (store.state.value as SupportThreadUiState.Content).detail.messages.first { it.attachmentUrl != null }
        store.loadImage(message.id, message.attachmentUrl!!)
        // Same message id with a foreign host: the map still holds one entry for this id, and it
        // must end Loaded, so the first fetch's result stands.
        store.loadImage(message.id, "http://elsewhere.invalid/steal")
        // An unknown id with a foreign host must end Failed, which gives exactly two entries.
        store.loadImage(99, "http://elsewhere.invalid/steal")
        waitUntil { store.images.value.none { it.image == SupportImage.Loading } }
        val images = store.images.value.associate { it.messageId to it.image }
        assertEquals(2, images.size)
        assertTrue(images[message.id] is SupportImage.Loaded)
        assertEquals(SupportImage.Failed, images[99L])

        // A client with an empty token store has not signed in, and fetching the same attachment
        // URL must fail for it. onMain rethrows that failure, and runCatching catches it.
        val stranger = SupportRepository(ApiClient(stub.baseUrl, MemoryTokenStore()))
        assertTrue(runCatching { onMain { stranger.attachment(message.attachmentUrl!!) } }.isFailure)
        store.clear()
    }
}

/**
 * hasText matches whole text by default. The list holds one interaction per node found when this
 * is called, so nodes that appear later are not in it.
 */
private fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithTextExact(text: String) =
    onAllNodes(androidx.compose.ui.test.hasText(text)).let { nodes -> List(nodes.fetchSemanticsNodes().size) { nodes[it] } }
