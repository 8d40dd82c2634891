/*
 * Orders chats so that pinned ones sort before unpinned ones.
 */
package ru.bralebex.app

import ru.bralebex.app.model.Chat

internal fun BralebexVm.pinnedChatsFirst() = compareByDescending<Chat> { it.pinned }
