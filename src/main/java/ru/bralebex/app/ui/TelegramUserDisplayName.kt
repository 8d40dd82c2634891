/*
 * Wraps userDisplayName in a singleton object usable wherever a (User) -> String function is
 * expected.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.model.User
import ru.bralebex.app.userDisplayName

internal object TelegramUserDisplayName : (User) -> String {
    /**
     * Delegates directly, with no extra formatting here.
     */
    override fun invoke(user: User): String = userDisplayName(user)
}
