/*
 * Runs the user and message searches one after another, turns a failed search into an empty list,
 * and then publishes both results together.
 */
package ru.bralebex.app

suspend fun BralebexVm.searchEverywhere(query: String) {
    val q = query.trim()
    if (q.length < 2) {
        clearSearch()
        return
    }
    searchBusy = true
    val users = runCatching { factory.api.searchUsers(q) }.getOrElse { emptyList() }
    val messages = runCatching { factory.api.searchMessages(q).items }.getOrElse { emptyList() }
    userSearchResults = users
    messageSearchResults = messages
    searchBusy = false
}
