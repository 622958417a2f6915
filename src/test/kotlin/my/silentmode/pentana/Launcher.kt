/*
 * Builds a test that acts as a launcher. The API URL property is read into a field when the class
 * is created, and start() writes it back before launching and prints the URL in use. It then waits
 * for the sign-in screen, walks every semantics root depth-first to print its texts, and draws the
 * activity's decor view into a bitmap saved as PNG.
 */
package my.silentmode.pentana

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start: boots the real MainActivity against the API named by -Dpentana.apiBaseUrl (or a
 * stand-in of its own), prints the text on the screen and writes it as target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher : AppTest() {
    private val givenUrl = System.getProperty(API_BASE_URL_PROPERTY)

    @Test
    fun start() {
        if (givenUrl != null) System.setProperty(API_BASE_URL_PROPERTY, givenUrl)
        println("api: ${System.getProperty(API_BASE_URL_PROPERTY)}")
        val scenario = launch()
        waitFor("Sign in to continue")
        compose.waitForIdle()
        // Every Compose root is visited, such as a dialog's own window, not only the activity's
        // content.
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { root ->
            fun walk(node: androidx.compose.ui.semantics.SemanticsNode) {
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("screen: $it") }
                node.children.forEach(::walk)
            }
            walk(root)
        }
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // The bitmap takes the decor view's size at this moment. Drawing it into real pixels
            // under Robolectric relies on the NATIVE graphics mode.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // PNG is lossless, so the quality argument of 100 has no effect. The path is relative
            // to the working directory, and opening the stream fails if target/ does not exist
            // there.
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("screen: written to target/screen.png")
    }
}
