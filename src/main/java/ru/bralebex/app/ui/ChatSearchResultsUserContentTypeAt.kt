package ru.bralebex.app.ui

import ru.bralebex.app.model.User

/**
 * Maps a list position to the content type of the user there.
 */
internal class ChatSearchResultsResultContentTypeAt(
    private val contentType: (User) -> Any?,
    private val items: List<User>
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
