/*
 * Names a message to pin; position defaults to zero when omitted.
 */
package ru.bralebex.app.model

data class PinMessageRequest(val message_id: String, val position: Int = 0)
