/*
 * Provides JUnit test support for the Robolectric app tests: a rule that runs the Python stub API
 * server as a child process, and helpers that turn the main looper until a coroutine or condition
 * finishes. AppTest orders its rules so the server starts, and publishes its base URL as a system
 * property, before the Compose rule. Its methods poll the semantics tree, scrolling lists as they
 * go. pickPhoto answers a picker request that the activity recorded with a cached file.
 */
package my.silentmode.pentana

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.ServerSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import my.silentmode.pentana.shared.ApiClient
import my.silentmode.pentana.shared.AuthRepository
import my.silentmode.pentana.shared.TokenStore
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** Runs the API stand-in of stubs/ on a free port and points the app at it. */
class StubServer(private val seed: File? = null, private val port: Int = 0) : ExternalResource() {
    private var process: Process? = null
    lateinit var baseUrl: String

    public override fun before() {
        // The port is passed through as given, and the default is 0.
        val command = mutableListOf("python3", "stubs/api_server.py", "--port", "$port")
        seed?.let { command += listOf("--seed", it.path) }
        process = ProcessBuilder(command).start().also {
            // The first line the server prints on stdout is taken as the base URL. If the process
            // ends without printing one, the check fails with whatever the server wrote to stderr.
            baseUrl = checkNotNull(it.inputStream.bufferedReader().readLine()) { it.errorStream.bufferedReader().readText() }
        }
        System.setProperty(API_BASE_URL_PROPERTY, baseUrl)
    }

    public override fun after() {
        // Waiting for the process to exit means the server has stopped before the next step runs.
        process?.apply { destroy(); waitFor() }
    }
}

/**
 * The operating system picks the port and the socket closes at once, so the port is only known to
 * be free at that moment.
 */
fun freePort(): Int = ServerSocket(0).use { it.localPort }

class MemoryTokenStore : TokenStore {
    private var token: String? = null
    override fun save(token: String) { this.token = token }
    override fun get(): String? = token
    override fun clear() { token = null }
}

/** Runs [block] on the main dispatcher, turning the main looper until it ends. */
fun <T> onMain(block: suspend CoroutineScope.() -> T): T {
    val deferred = CoroutineScope(Dispatchers.Main).async(block = block)
    val deadline = System.currentTimeMillis() + 15_000
    // After 15 seconds the loop stops. getCompleted then throws if the block is still running, and
    // rethrows the block's own exception if it failed.
    while (!deferred.isCompleted && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    return deferred.getCompleted()
}

/** Turns the main looper until [condition] holds. */
fun waitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 15_000
    // A condition that already holds returns without turning the looper even once.
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/** A client signed in as [email] against the stand-in, as a second device would be. */
fun signedInClient(baseUrl: String, email: String, password: String): ApiClient =
    ApiClient(baseUrl, MemoryTokenStore()).also { client -> onMain { AuthRepository(client).login(email, password, "test") } }

/** The app started against a fresh stand-in, and the steps a user takes in it. */
abstract class AppTest {
    /**
     * Order 0 makes the stub rule the outer one, so the server starts before the Compose rule and
     * stops after it.
     */
    @get:Rule(order = 0) val stub = StubServer()
    @get:Rule(order = 1) val compose: ComposeTestRule = createEmptyComposeRule()

    val app: App get() = ApplicationProvider.getApplicationContext()

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    /** Waits for a node with [text] (or that description), scrolling lazy lists to it. */
    fun waitFor(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        val matcher = hasText(text, substring) or hasContentDescription(text, substring)
        try {
            compose.waitUntil(15_000) {
                val lists = compose.onAllNodes(hasScrollToNodeAction())
                // Each container that can scroll to a node is asked to scroll to a match.
                // runCatching ignores containers that hold no match.
                repeat(lists.fetchSemanticsNodes().size) { runCatching { lists[it].performScrollToNode(matcher) } }
                compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
            }
        } catch (e: Throwable) {
            // On timeout, every root's semantics tree is printed to stderr before the failure is
            // rethrown.
            compose.onAllNodes(isRoot()).apply { repeat(fetchSemanticsNodes().size) { System.err.println(get(it).printToString()) } }
            throw e
        }
        return compose.onAllNodes(matcher)[0]
    }

    fun waitGone(text: String) = compose.waitUntil(15_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty() }

    fun signIn(email: String = "member@pentana.test", password: String = "member-pass") {
        waitFor("Sign in to continue")
        compose.onNodeWithText("Email").performTextInput(email)
        compose.onNodeWithText("Password").performTextInput(password)
        // Nothing waits for sign-in to finish, so callers wait for the next screen themselves.
        compose.onNodeWithText("Sign in").performClick()
    }
}

/** A small JPEG, as a camera or screenshot would give. */
fun jpeg(): ByteArray {
    // This is a 64 by 48 solid red bitmap, compressed to JPEG at quality 90.
    val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
    return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
}

/** Answers the photo picker that the screen just opened with a file holding [bytes]. */
fun AppTest.pickPhoto(scenario: ActivityScenario<MainActivity>, bytes: ByteArray = jpeg(), name: String = "receipt.jpg") {
    val file = File(app.cacheDir, name).apply { writeBytes(bytes) }
    // Idling first makes sure the launch request made by the click has been recorded on the shadow
    // activity.
    compose.waitForIdle()
    scenario.onActivity { activity ->
        val shadow = shadowOf(activity)
        // This takes the next recorded request for a result, and fails if the screen never opened
        // a picker.
        val request = checkNotNull(shadow.nextStartedActivityForResult) { "no picker was opened" }
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }
}
