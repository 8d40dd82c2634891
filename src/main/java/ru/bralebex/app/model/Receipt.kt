/*
 * Immutable receipt tally: optional status text plus delivered, read and total counts.
 */
package ru.bralebex.app.model

data class Receipt(
    val status: String? = null,
    val delivered: Int = 0,
    val read: Int = 0,
    val total: Int = 0
)
