/*
 * Request to register a push token; platform defaults to android when omitted.
 */
package ru.bralebex.app.model

data class MobilePushRegisterRequest(
    val token: String,
    val platform: String = "android"
)
