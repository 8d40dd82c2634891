/*
 * Function object that returns userDisplayName for a given user.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.userDisplayName
import ru.bralebex.app.model.User

internal object ReplyUserNameFunction : (User) -> String {
    override fun invoke(user: User): String = userDisplayName(user)
}
