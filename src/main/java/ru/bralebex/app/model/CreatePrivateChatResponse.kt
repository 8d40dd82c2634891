/*
 * Result of creating a private chat: a created flag, false by default, plus the chat itself.
 */
package ru.bralebex.app.model

data class CreatePrivateChatResponse(val created: Boolean = false, val chat: Chat = Chat())
