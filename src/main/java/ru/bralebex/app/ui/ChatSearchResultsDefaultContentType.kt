/*
 * Fallback content-type function that returns null for every user.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.model.User

internal object ChatSearchResultsDefaultContentType : (User) -> Any? {
    override fun invoke(item: User): Nothing? = null
}
