/*
 * Carries a single blocked flag, which is false unless a value is given.
 */
package ru.bralebex.app.model

data class BlockStatus(val blocked: Boolean = false)
