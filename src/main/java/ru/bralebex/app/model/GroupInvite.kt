/*
 * Describes one invite; usage_count starts at zero, while usage_limit, expiry and revocation time
 * may be null.
 */
package ru.bralebex.app.model

data class GroupInvite(
    val id: String = "",
    val token: String = "",
    val url: String = "",
    val expires_at: String? = null,
    val usage_limit: Int? = null,
    val usage_count: Int = 0,
    val requires_approval: Boolean = false,
    val revoked_at: String? = null,
)
