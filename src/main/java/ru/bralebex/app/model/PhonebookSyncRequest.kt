/*
 * Wraps the phonebook contacts to sync as one list of items.
 */
package ru.bralebex.app.model

data class PhonebookSyncRequest(val contacts: List<PhonebookSyncItem>)
