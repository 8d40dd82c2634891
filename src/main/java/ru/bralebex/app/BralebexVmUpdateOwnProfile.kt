/*
 * Trims and checks the profile fields, saves them on the server, and stores the returned user with
 * the existing tokens. It then reloads the chats and the new-chat data. busy covers all the
 * network work, and any failure becomes a readable error.
 */
package ru.bralebex.app

import ru.bralebex.app.model.ProfileUpdateRequest

internal suspend fun BralebexVm.updateOwnProfile(
    firstName: String,
    lastName: String,
    patronymic: String,
    username: String,
    bio: String,
    birthDate: String,
) {
    val normalizedFirstName = firstName.trim()
    // Validation runs before busy is set, so a rejected name never leaves busy set.
    if (normalizedFirstName.isBlank()) {
        error = "Укажите имя"
        return
    }
    busy = true
    // Clears any earlier error so an old message does not linger after a successful save.
    error = null
    try {
        // A blank username or birth date is sent as null. The other fields are sent as trimmed
        // strings, which may be empty.
        val user = factory.api.updateProfile(
            ProfileUpdateRequest(
                normalizedFirstName,
                lastName.trim(),
                patronymic.trim(),
                username.trim().ifBlank { null },
                bio.trim(),
                birthDate.trim().ifBlank { null },
            ),
        )
        currentUser = user
        // Keeps the current tokens and replaces only the saved user.
        factory.store().save(factory.store().accessToken, factory.store().refreshToken, user)
        // The reloads run only after a successful save. If a reload throws, the catch also sets
        // the profile error.
        loadChats(true)
        loadNewChatData()
    } catch (error: Exception) {
        this.error = readableError(error, "Не удалось сохранить профиль")
    } finally {
        busy = false
    }
}
