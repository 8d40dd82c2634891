/*
 * Searches users for a query and stores the list in userSearchResults, setting searchBusy around
 * the request. A trimmed query under two characters, or a phone-like one that won't normalize to
 * E.164, yields an empty list with no request; a failed API call also leaves an empty list.
 */
package ru.bralebex.app

import ru.bralebex.app.data.isPhoneLike
import ru.bralebex.app.data.normalizePhoneToE164

internal suspend fun BralebexVm.searchUsersOnlyBody(query: String) {
        val q = query.trim()
        if (q.length < 2) {
            userSearchResults = emptyList()
            searchBusy = false
            return
        }
        val phoneLike = isPhoneLike(q)
        searchBusy = true
        val result = when {
            phoneLike -> {
                val e164 = normalizePhoneToE164(q) ?: run {
                    userSearchResults = emptyList()
                    searchBusy = false
                    return
                }
                // Phone-like input is sent in its E.164 form rather than as typed.
                runCatching { factory.api.searchUsers(e164) }
            }
            else -> runCatching { factory.api.searchUsers(q) }
        }
        userSearchResults = result.getOrElse { emptyList() }
        searchBusy = false
    }
