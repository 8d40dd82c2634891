/*
 * Push registration result; absent fields read as not ok, disabled and null.
 */
package ru.bralebex.app.model

data class MobilePushRegisterResponse(
    val ok: Boolean = false,
    val id: String? = null,
    val transport: String? = null,
    val enabled: Boolean = false
)
