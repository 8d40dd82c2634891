/*
 * Attachment tap handler that stores the attachment in shared state, marking it as the one being
 * viewed.
 */
package ru.bralebex.app.ui

import androidx.compose.runtime.MutableState

import ru.bralebex.app.model.Attachment

class ViewAttachment(private val viewingAttachment: MutableState<Attachment?>) : (Attachment) -> Unit {
    override fun invoke(attachment: Attachment) {
        viewingAttachment.value = attachment
    }
}
