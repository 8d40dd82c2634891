package ru.bralebex.app

import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

class ChatTest : AppTest() {
    private lateinit var anna: String
    private lateinit var boris: String
    private lateinit var borisChat: String

    @Before
    fun seed() {
        anna = server.addUser("+79990001122", "secret-pass", "Анна", username = "anna")
        boris = server.addUser("+79990003344", "pass-boris", "Борис", username = "boris")
        borisChat = server.openPrivateChat(boris, anna)
        server.sendMessage(boris, borisChat, "Привет от Бориса")
    }

    private fun vm() = onActivity { ViewModelProvider(it)[BralebexVm::class.java] }
    private fun lastServerMessage() = server.call(boris, "GET", "v1/messages/$borisChat").asJsonArray.last().asJsonObject

    private fun openBoris() {
        storeSession(anna)
        launch()
        click("Борис")
        assertShown("Привет от Бориса")
    }

    private fun send(text: String) {
        compose.onNodeWithTag("composer").performTextReplacement(text)
        compose.onNodeWithTag("send").performClick()
    }

    @Test
    fun aTypedMessageShowsAtOnceAndBecomesTheServersMessage() {
        openBoris()
        send("Как дела?")
        assertShown("Как дела?")
        waitUntil { lastServerMessage()["content"].asString == "Как дела?" }
        waitUntil { vm().messages.last().local_state == null }
        assertEquals("Как дела?", vm().messages.last().content)
    }
}
