// The start: runs the stand-in chat server and the real MainActivity under Robolectric (the app's Android host here),
// with a user the server knows, prints the first screen's visible texts and writes its picture to target/start.png.
// Run it with the README's start command; surefire's default includes don't match this class, so `mvn test` skips it.
package ru.bralebex.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ru.bralebex.standin.StandInRule

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val standIn = StandInRule()
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        standIn.server.addUser("+79990001122", "secret-pass", "Анна", "Иванова", "anna")
        println("Stand-in server on 127.0.0.1:443 knows +79990001122 / secret-pass (@anna)")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitUntil(15_000) { compose.onAllNodes(hasText("Bralebex")).fetchSemanticsNodes().isNotEmpty() }
            compose.waitForIdle()
            println("First screen:")
            texts(compose.onRoot().fetchSemanticsNode()).forEach { println("  $it") }
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val file = File("target/start.png")
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Picture: ${file.absolutePath} (${view.width}x${view.height})")
            }
        }
    }

    private fun texts(node: SemanticsNode): List<String> =
        listOfNotNull(node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")?.takeIf { it.isNotBlank() }) +
            node.children.flatMap(::texts)
}
