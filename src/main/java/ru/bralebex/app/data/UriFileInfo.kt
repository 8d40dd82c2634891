package ru.bralebex.app.data

/** Метаданные содержимого по content-Uri. */
data class UriFileInfo(val name: String, val mimeType: String, val size: Long?)
