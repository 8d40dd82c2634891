/*
 * Carries one user's profile, with each field defaulted so any may be absent.
 */
package ru.bralebex.app.model

/**
 * id and restricted are non-null, defaulting to an empty string and false.
 */
data class User(
    val id: String = "",
    val username: String? = null,
    val first_name: String? = null,
    val last_name: String? = null,
    val patronymic: String? = null,
    val avatar_url: String? = null,
    val last_seen_at: String? = null,
    val bio: String? = null,
    val phone: String? = null,
    val phone_verified_at: String? = null,
    val birth_date: String? = null,
    val restricted: Boolean = false
)
