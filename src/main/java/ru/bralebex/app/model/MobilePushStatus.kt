/*
 * Push status that assumes fcm transport and disabled until the data says otherwise.
 */
package ru.bralebex.app.model

data class MobilePushStatus(
    val transport: String = "fcm",
    val enabled: Boolean = false,
    val project_id: String? = null
)
