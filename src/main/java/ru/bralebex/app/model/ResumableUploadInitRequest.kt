/*
 * Describes a file by name, MIME type and size; all three are required because none has a default.
 */
package ru.bralebex.app.model

data class ResumableUploadInitRequest(
    val original_name: String,
    val mime_type: String,
    val size: Long,
)
