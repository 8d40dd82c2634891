/*
 * Server state of whether a chat is archived; defaults to not archived.
 */
package ru.bralebex.app.model

data class ArchiveState(
    val archived: Boolean = false,
)
