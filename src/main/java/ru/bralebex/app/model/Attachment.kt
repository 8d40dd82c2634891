/*
 * Describes one attachment's metadata; every property has a default, so it can be built with no
 * arguments, and only id and type are non-null.
 */
package ru.bralebex.app.model

data class Attachment(
    val id: String = "",
    val type: String = "file",
    val original_name: String? = null,
    val mime_type: String? = null,
    val size: Long? = null,
    val width: Int? = null,
    val height: Int? = null,
    val duration: Double? = null,
    val thumbnail_url: String? = null,
    val url: String? = null,
    val local_uri: String? = null
)
