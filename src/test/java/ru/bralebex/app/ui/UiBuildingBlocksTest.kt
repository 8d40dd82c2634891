package ru.bralebex.app.ui

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.bralebex.app.model.Message
import ru.bralebex.app.model.Reaction
import ru.bralebex.app.model.ReplyPreview
import ru.bralebex.app.model.User

@RunWith(RobolectricTestRunner::class)
class UiBuildingBlocksTest {
    /** createComposeRule starts a ComponentActivity, which the app's manifest does not declare. */
    private val registerHostActivity = object : ExternalResource() {
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }

    val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(registerHostActivity).around(compose)

    @Test
    fun bubbleRendersTextReplyReactionsAndFailedStateAndCallsBack() {
        val events = mutableListOf<String>()
        val message = Message(
            id = "m1",
            sender_id = "u2",
            content = "Смотри https://example.org/a @anna #новости",
            published_at = Instant.now().toString(),
            edited_at = Instant.now().toString(),
            sender = User(id = "u2", first_name = "Анна"),
            reply_to = ReplyPreview(id = "m0", content = "Исходное", sender = User(id = "u1", first_name = "Борис")),
            reactions = listOf(Reaction("👍", 2, mine = true), Reaction("🔥", 1)),
            local_state = "failed",
        )
        compose.setContent {
            TelegramMessageBubble(
                message = message,
                isMine = false,
                showGroupSender = true,
                pinned = true,
                myToken = null,
                messageTextSizeSp = 16f,
                messageCornerRadiusDp = 12f,
                highlighted = false,
                onOpenReply = { events += "reply:$it" },
                onClick = { events += "click" },
                onReactionClick = { events += "reaction:$it" },
                onAddReaction = { events += "add:$it" },
            )
        }
        compose.onNodeWithTag("bubble:m1").assertExists()
        compose.onNodeWithText("Анна").assertExists()
        compose.onNodeWithText("изменено").assertExists()
        compose.onNodeWithText("Исходное").performClick()
        compose.onNodeWithText("👍 2").performClick()
        compose.onNodeWithText("🔥").performClick()
        compose.onNodeWithText("Повторить").performClick()
        assertEquals(listOf("reply:m0", "reaction:👍", "add:🔥", "click"), events)
    }

    @Test
    fun holderSlotsAndRowsCompose() {
        compose.setContent {
            Column {
                MainScreenSlots.`lambda$-675958448`()
                ChatItemHeadline(ru.bralebex.app.model.Chat(id = "c1", name = "Команда"))
                LazyColumn { item(content = MainScreenSlots.`lambda$780979980`) }
                DateChip("Сегодня")
            }
        }
        compose.onNodeWithText("Открыть без прочтения").assertExists()
        compose.onNodeWithText("Команда").assertExists()
        compose.onNodeWithText("Чаты").assertExists()
    }

    @Test
    fun helpers() {
        val now = Instant.now()
        val mine = Message(id = "a", sender_id = "me", published_at = now.toString())
        val other = Message(id = "b", sender_id = "u2", published_at = now.plusSeconds(1).toString())
        val later = Message(id = "c", sender_id = "u2", published_at = now.plusSeconds(2).toString())
        val list = listOf(mine, other, later)
        val boundary = now.minusSeconds(10).toString()
        assertFalse(isNewMessageDividerPosition(list, 0, boundary, "me"))
        assertTrue(isNewMessageDividerPosition(list, 1, boundary, "me"))
        assertFalse(isNewMessageDividerPosition(list, 2, boundary, "me"))
        assertEquals("Сегодня", messageDateLabel(mine))
        assertEquals(messageDayKey(mine), messageDayKey(later))
        assertEquals("512 Б", formatSize(512))
        assertEquals("https://api.chat.example/api/uploads/x", absoluteMediaUrl("/api/uploads/x"))
        assertEquals("в сети", userPresenceText(User(last_seen_at = now.toString())))
        assertTrue(isBralebexAppLink("https://chat.example/u/anna"))
        assertFalse(isBralebexAppLink("https://example.org/u/anna"))
    }
}
