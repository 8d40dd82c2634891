/*
 * Pairs a whole-minute count with a reason text; neither field may be null.
 */
package ru.bralebex.app.model

data class GroupBanRequest(
    val minutes: Int = 0,
    val reason: String = "",
)
