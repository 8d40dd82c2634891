package ru.bralebex.app

import ru.bralebex.app.model.User

/**
 * Trimmed first and last names joined by a space, e.g. " Ann " and null give "Ann"; when both are
 * blank, the username is used, then the fixed fallback.
 */
internal fun userDisplayName(user: User?): String =
    user?.let { listOfNotNull(it.first_name?.trim(), it.last_name?.trim()).filter(String::isNotBlank).joinToString(" ").ifBlank { user.username?.takeIf(String::isNotBlank) ?: "Пользователь" } } ?: "Пользователь"

private const val CHATS_COALESCED_RELOAD_DELAY_MS = 400L
private const val CHATS_SILENT_REFRESH_MIN_INTERVAL_MS = 350L
