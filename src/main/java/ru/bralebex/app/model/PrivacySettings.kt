/*
 * Holds eight privacy choices as strings, each defaulting to "everyone", plus an optional user_id.
 */
package ru.bralebex.app.model

/**
 * Only user_id is nullable, and nothing limits the other values to known options.
 */
data class PrivacySettings(
    val user_id: String? = null,
    val phone_visibility:        String = "everyone",
    val phone_search:            String = "everyone",
    val last_seen_visibility:    String = "everyone",
    val avatar_visibility:       String = "everyone",
    val bio_visibility:          String = "everyone",
    val group_invites:           String = "everyone",
    val message_permission:      String = "everyone",
    val call_permission:         String = "everyone",
)
