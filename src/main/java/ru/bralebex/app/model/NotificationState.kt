/*
 * Notification setting that defaults to all, with no mute end time.
 */
package ru.bralebex.app.model

data class NotificationState(
    val notifications: String = "all",
    val mute_until: String? = null
)
