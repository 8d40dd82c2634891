/*
 * Carries the domain, title, description and image shown for one link.
 */
package ru.bralebex.app.model

data class LinkPreview(
    val url: String = "",
    val domain: String = "",
    val title: String = "",
    val description: String = "",
    val image: String = ""
)
