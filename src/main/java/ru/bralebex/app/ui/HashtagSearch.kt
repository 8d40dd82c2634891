/*
 * Turns a tapped hashtag into an in-chat search by switching search mode on and setting the query.
 */
package ru.bralebex.app.ui

import androidx.compose.runtime.MutableState

class HashtagSearch(
    private val searchInChat: MutableState<Boolean>,
    private val chatQuery: MutableState<String>
) : (String) -> Unit {
    override fun invoke(tag: String) {
        searchInChat.value = true
        // A tag of "news" becomes the query "#news".
        chatQuery.value = "#$tag"
    }
}
