/*
 * Request body naming the URL whose link preview is requested.
 */
package ru.bralebex.app.model

data class LinkPreviewRequest(
    val url: String,
)
