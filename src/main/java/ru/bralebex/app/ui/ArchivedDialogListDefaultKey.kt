/*
 * Fallback key function that returns null for every chat.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.model.Chat

internal object ArchivedDialogListDefaultKey : (Chat) -> Any? {
    override fun invoke(item: Chat): Nothing? = null
}
