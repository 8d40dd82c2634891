/*
 * The url, expiry and range flag default to empty, zero and false.
 */
package ru.bralebex.app.model

data class StreamTicket(
    val url: String = "",
    val expires_in: Int = 0,
    val accept_ranges: Boolean = false
)
