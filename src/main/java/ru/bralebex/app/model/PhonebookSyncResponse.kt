/*
 * Phonebook sync result; ok defaults to false and synced to zero.
 */
package ru.bralebex.app.model

data class PhonebookSyncResponse(val ok: Boolean = false, val synced: Int = 0)
