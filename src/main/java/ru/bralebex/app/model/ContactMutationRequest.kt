package ru.bralebex.app.model

// --- contacts ---

data class ContactMutationRequest(val favorite: Boolean? = null, val label: String? = null)
