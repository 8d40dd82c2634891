/*
 * Holds a snapshot of the push-notification setup and turns it into multi-line status text. The
 * two-way flags each pick one of two fixed lines, and the nullable server flag picks one of three.
 */
package ru.bralebex.app.data

data class PushRegistrationReport(
    val firebaseConfigured: Boolean,
    val firebaseProjectId: String? = null,
    val tokenPresent: Boolean = false,
    /** Окончание токена, показывается в [asUiText]. */
    val tokenSuffix: String? = null,
    /** true/false — ответ сервера; null — не проверено. */
    val serverEnabled: Boolean? = null,
    val serverProjectId: String? = null,
    val registered: Boolean = false,
    val notificationsAllowed: Boolean = false,
    val error: String? = null,
) {
    fun asUiText(): String {
        val firebaseLine = if (firebaseConfigured) {
            "Firebase: подключён · ${firebaseProjectId ?: "проект определён"}"
        } else {
            "Firebase: не настроен"
        }
        val tokenLine = if (tokenPresent) {
            "FCM token: получен" + (tokenSuffix?.let { " · …$it" } ?: "")
        } else {
            "FCM token: не получен"
        }
        // A null serverEnabled means no check was made, so it gets its own line instead of being
        // read as false.
        val serverLine = when (serverEnabled) {
            true -> "Bralebex Server: FCM включён · ${serverProjectId ?: "project"}"
            false -> "Bralebex Server: FCM не настроен"
            null -> "Bralebex Server: не проверен"
        }
        val regLine = if (registered) {
            "Устройство: зарегистрировано на сервере"
        } else {
            "Устройство: не зарегистрировано"
        }
        val notifLine = if (notificationsAllowed) {
            "Android: уведомления разрешены"
        } else {
            "Android: уведомления запрещены"
        }
        // Warns only when both project ids are non-blank and differ. Client "a" with server "b"
        // adds the warning, while a null or blank server id never does.
        val mismatchWarn = when {
            !firebaseProjectId.isNullOrBlank() && !serverProjectId.isNullOrBlank() &&
                firebaseProjectId != serverProjectId ->
                "\nВНИМАНИЕ: Firebase project клиента и сервера не совпадают"
            else -> ""
        }
        // A null or blank error adds nothing. The warning and the error are appended after the
        // five joined lines, and each starts with its own newline.
        val errorPart = if (!error.isNullOrBlank()) "\nОшибка: $error" else ""
        return listOf(
            firebaseLine,
            tokenLine,
            serverLine,
            regLine,
            notifLine,
        ).joinToString("\n") + mismatchWarn + errorPart
    }
}
