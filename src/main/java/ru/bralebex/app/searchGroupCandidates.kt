/*
 * Finds users to add to a group and excludes ids already in chatInfoMembers; a failed or
 * under-two-character search gives an empty list.
 */
package ru.bralebex.app

suspend fun BralebexVm.searchGroupCandidates(query: String) {
    val q = query.trim()
    if (q.length < 2) {
        groupUserSearchResults = emptyList()
        return
    }
    val found = runCatching { factory.api.searchUsers(q) }.getOrElse { emptyList() }
    groupUserSearchResults = found.filter { candidate -> chatInfoMembers.none { it.id == candidate.id } }
}
