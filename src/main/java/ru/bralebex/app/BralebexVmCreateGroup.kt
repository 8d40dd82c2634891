/*
 * Creates a group from a trimmed name, reloads the chat list and opens the new group, reporting
 * failures through error.
 */
package ru.bralebex.app

import ru.bralebex.app.model.CreateGroupRequest

internal suspend fun BralebexVm.runCreateGroup(name: String) {
    val title = name.trim()
    if (title.isBlank()) return
    busy = true
    error = null
    try {
        val group = factory.api.createGroup(CreateGroupRequest(title = title))
        loadChats(true)
        open(group)
    } catch (exception: Exception) {
        error = readableError(exception, "Не удалось создать группу")
    } finally {
        busy = false
    }
}
