/*
 * Upload progress as offset and size, with chunk_size defaulting to 1024 * 1024, a complete flag
 * and an optional attachment.
 */
package ru.bralebex.app.model

data class ResumableUploadState(
    val upload_id: String = "",
    val offset: Long = 0,
    val size: Long = 0,
    val chunk_size: Long = 1024 * 1024,
    val complete: Boolean = false,
    val attachment: Attachment? = null,
)
