/*
 * Request body holding the title for creating a group chat.
 */
package ru.bralebex.app.model

data class CreateGroupRequest(
    val title: String,
)
