/*
 * Describes one session's device, client and activity details, with each field defaulted.
 */
package ru.bralebex.app.model

/**
 * last_seen_at and updatedAt stay raw strings, and current defaults to false.
 */
data class UserSession(
    val id: String = "",
    val device_label: String? = null,
    val user_agent: String? = null,
    val ip_address: String? = null,
    val client_type: String? = null,
    val platform: String? = null,
    val app_version: String? = null,
    val device_id: String? = null,
    val last_seen_at: String? = null,
    val updatedAt: String? = null,
    val current: Boolean = false
)
