/*
 * Pairs a user_id with a label for one phonebook contact.
 */
package ru.bralebex.app.model

data class PhonebookSyncItem(val user_id: String, val label: String)
