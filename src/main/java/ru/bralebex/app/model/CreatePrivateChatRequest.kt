package ru.bralebex.app.model

// ---- Chats ----

data class CreatePrivateChatRequest(val user_id: String)
