/*
 * Delegates audio stream lookup to a suspending callback supplied by the caller.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.model.Attachment

/**
 * Suspends until the callback finishes and returns its nullable result unchanged.
 */
internal suspend fun requestAudioStream(
    onRequestAudioStream: suspend (Attachment) -> String?,
    attachment: Attachment,
): String? = onRequestAudioStream(attachment)
