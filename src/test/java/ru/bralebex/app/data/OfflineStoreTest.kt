package ru.bralebex.app.data

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.bralebex.app.model.Chat

@RunWith(RobolectricTestRunner::class)
class OfflineStoreTest {
    @Test
    fun chatsSavedByOneStoreAreReadBackByAnotherUntilUserDataIsCleared() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val chats = listOf(Chat(id = "c1", name = "Анна", unread = 2, pinned = true), Chat(id = "c2", type = "group"))
        OfflineStore(context).saveChats(chats)
        assertEquals(chats, OfflineStore(context).loadChats())
        OfflineStore(context).clearUserData()
        assertEquals(emptyList<Chat>(), OfflineStore(context).loadChats())
    }
}
