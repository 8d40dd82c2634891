/*
 * Holds an attachment URI string with an optional name and MIME type.
 */
package ru.bralebex.app.data

data class DraftAttachmentRef(
    val uri: String,
    val name: String? = null,
    val mimeType: String? = null
)
