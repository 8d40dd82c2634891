package ru.bralebex.app.model

// --- download tickets ---

data class DownloadTicket(val url: String = "", val expires_in: Int = 0)
