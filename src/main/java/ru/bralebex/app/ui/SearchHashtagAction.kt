/*
 * Switches the chat into in-chat search for a tapped hashtag. The tag is prefixed with '#', so
 * "kotlin" becomes the query "#kotlin".
 */
package ru.bralebex.app.ui

import androidx.compose.runtime.MutableState

internal class SearchHashtagAction(
    private val searchInChat: MutableState<Boolean>,
    private val chatQuery: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(tag: String) {
        searchInChat.value = true
        chatQuery.value = "#$tag"
    }
}
