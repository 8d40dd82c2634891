/*
 * Validates a new phone number, asks the server to start a phone change, and keeps the returned
 * verification id and pending phone for the confirmation step.
 */
package ru.bralebex.app

import ru.bralebex.app.data.normalizePhoneToE164
import ru.bralebex.app.model.PhoneChangeRequest

suspend fun BralebexVm.requestPhoneChange(phone: String, currentPassword: String, onSuccess: () -> Unit) {
    val normalized = normalizePhoneToE164(phone)
    // Invalid numbers set the error and return before any request is sent, so busy stays
    // unchanged.
    if (normalized == null) {
        error = "Введите корректный международный номер, например +77011234567"
        return
    }
    busy = true; error = null
    try {
        val response = factory.api.requestPhoneChange(PhoneChangeRequest(normalized, currentPassword))
        phoneChangeVerificationId = response.verification_id
        phoneChangePendingPhone = response.phone
        onSuccess()
    } catch (e: Exception) {
        error = readableError(e, "Не удалось отправить SMS на новый номер")
    } finally { busy = false }
}
