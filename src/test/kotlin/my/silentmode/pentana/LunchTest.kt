package my.silentmode.pentana

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LunchTest : AppTest() {

    private fun openLunchTab() {
        signIn()
        waitFor("Hi, Aina Rahman")
        compose.onNodeWithText("Lunch").performClick()
        waitFor("3 lunches need your vote")
        waitFor("This week")
    }

    @Test
    fun voteThenChangeToNotAttendingThenVoteForTheNextLunch() {
        launch().use {
            openLunchTab()
            waitFor("Vote for", substring = true).performClick()
            waitFor("Dapur Kak Yam · Nasi lemak or mee goreng")
            waitFor("Caesar salad").performClick()
            waitFor("2 lunches need your vote")
            waitFor("Change by", substring = true)
            // The picked dish now stands in the row as well as in the sheet.
            compose.waitUntil(15_000) { compose.onAllNodes(hasText("Caesar salad")).fetchSemanticsNodes().size == 2 }

            waitFor("Not attending").performClick()
            compose.waitUntil(15_000) { compose.onAllNodes(hasText("Not attending")).fetchSemanticsNodes().size == 2 }

            // The sheet offers the next lunch that still needs a vote: the one with flat options.
            waitFor("Next:", substring = true).performClick()
            waitFor("Roti telur with curry").performClick()
            waitFor("1 lunch needs your vote")
            // A flat option's pick is named in the row too, not as "Order placed".
            compose.waitUntil(15_000) { compose.onAllNodes(hasText("Roti telur with curry")).fetchSemanticsNodes().size == 2 }
            compose.onNode(hasText("Order placed")).assertDoesNotExist()
        }
    }

    @Test
    fun aClosedLunchShowsItsSummaryAndNoChoices() {
        launch().use {
            openLunchTab()
            waitFor("Nasi lemak").performClick()
            waitFor("Ordering closed: you ordered Nasi lemak.")
            compose.onNode(hasText("Not attending")).assertDoesNotExist()
        }
    }
}
