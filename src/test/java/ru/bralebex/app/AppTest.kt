package ru.bralebex.app

import android.content.Context
import android.content.Intent
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.bralebex.app.data.SessionStore
import ru.bralebex.standin.StandInRule

/**
 * Runs the real MainActivity against a fresh stand-in server: tests seed the server, launch the
 * app and drive its screens as a user does.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule val standIn = StandInRule()
    @get:Rule val compose = createEmptyComposeRule()
    val server get() = standIn.server
    val context: Context get() = ApplicationProvider.getApplicationContext()
    private var scenario: ActivityScenario<MainActivity>? = null

    fun launch(intent: Intent? = null) {
        scenario = if (intent == null) ActivityScenario.launch(MainActivity::class.java)
        else ActivityScenario.launch(intent.setClass(context, MainActivity::class.java))
    }

    /** Stores a session of [userId] as a previous sign-in would have left it. */
    fun storeSession(userId: String) {
        SessionStore(context).save(server.signIn(userId), null, null)
    }

    fun <T> onActivity(block: (MainActivity) -> T): T {
        var result: T? = null
        scenario!!.onActivity { result = block(it) }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /** Moves the app's activity to [state], e.g. CREATED for the app in the background. */
    fun moveTo(state: androidx.lifecycle.Lifecycle.State) {
        scenario!!.moveToState(state)
    }

    @After
    fun closeApp() {
        scenario?.close()
        scenario = null
    }

    /** The first node showing [text], as text or as an icon's description. */
    fun waitFor(text: String, substring: Boolean = false, timeoutMs: Long = 10_000): SemanticsNodeInteraction {
        val matcher = hasText(text, substring = substring) or hasContentDescription(text, substring = substring)
        waitUntil(timeoutMs) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        return compose.onAllNodes(matcher).onFirst()
    }

    /**
     * Waits in real time while the main looper's clock moves along with it, so the app's delayed
     * work (debounces, retries) runs as it would on a device.
     */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            compose.waitForIdle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("Condition still not satisfied after $timeoutMs ms")
            Thread.sleep(STEP_MS)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS))
        }
    }

    fun click(text: String, substring: Boolean = false) {
        val node = waitFor(text, substring)
        // A button that the app disables while it works takes no click: wait until it is enabled.
        waitUntil { SemanticsProperties.Disabled !in node.fetchSemanticsNode().config }
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    /** Types into the text field labelled [label]. */
    fun type(label: String, value: String) {
        waitFor(label)
        val field = compose.onNode(hasSetTextAction() and hasText(label))
        runCatching { field.performScrollTo() }
        field.performTextReplacement(value)
    }

    fun assertShown(text: String, substring: Boolean = false) {
        waitFor(text, substring)
    }

    fun assertGone(text: String) = compose.onNode(hasText(text) or hasContentDescription(text)).assertDoesNotExist()
}

private fun androidx.compose.ui.test.SemanticsNodeInteractionCollection.onFirst() = this[0]

private const val STEP_MS = 25L
