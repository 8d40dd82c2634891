/*
 * Adds a newest-activity-first tiebreak after a given chat ordering.
 */
package ru.bralebex.app

import ru.bralebex.app.model.Chat

/**
 * A chat with neither timestamp compares as an empty string, so it sorts last.
 */
internal fun BralebexVm.thenByLatestActivity(base: Comparator<Chat>) = base.then(compareByDescending<Chat> { it.last_message_at ?: it.createdAt ?: "" })
