/*
 * Keeps the session tokens, the cached user, the push registration state, the event cursor and the
 * update-check settings as keys in one private SharedPreferences file. Every setter writes through
 * apply(), so later reads through the same preferences see the value at once, while the disk write
 * happens in the background. save and clear change several keys at once. clear keeps the device
 * id, the push token, the project id, the last push error and the update-check values.
 */
package ru.bralebex.app.data

import android.content.Context
import java.util.UUID
import ru.bralebex.app.model.User

/** Хранилище сессии: access + refresh токены, device-id, в private SharedPreferences. */
class SessionStore(context: Context) {
    private val p = context.getSharedPreferences("bralebex_session", Context.MODE_PRIVATE)

    var accessToken: String?
        get() = p.getString("access", null)
        set(v) = p.edit().putString("access", v).apply()

    var refreshToken: String?
        get() = p.getString("refresh", null)
        set(v) = p.edit().putString("refresh", v).apply()

    /**
     * Generated and stored on the first read, then returned unchanged on every later read,
     * including after clear().
     */
    val deviceId: String
        get() {
            val existing = p.getString("device", null)
            if (existing != null) return existing
            val fresh = UUID.randomUUID().toString()
            p.edit().putString("device", fresh).apply()
            return fresh
        }

    val cachedUserId: String?
        get() = p.getString("user_id", null)

    val cachedUsername: String?
        get() = p.getString("username", null)

    var pushToken: String?
        get() = p.getString("push_token", null)
        set(v) = p.edit().putString("push_token", v).apply()

    var pushRegistered: Boolean
        get() = p.getBoolean("push_registered", false)
        set(v) = p.edit().putBoolean("push_registered", v).apply()

    var pushProjectId: String?
        get() = p.getString("push_project_id", null)
        set(v) = p.edit().putString("push_project_id", v).apply()

    var pushLastError: String?
        get() = p.getString("push_last_error", null)
        set(v) = p.edit().putString("push_last_error", v).apply()

    /**
     * 0 means no registration time is stored, which is also the state clear() leaves behind.
     */
    var pushLastRegisteredAt: Long
        get() = p.getLong("push_registered_at", 0L)
        set(v) = p.edit().putLong("push_registered_at", v).apply()

    /** Последний обработанный серверный event id. */
    var lastEventId: String
        get() = p.getString("last_event_id", "0") ?: "0"
        set(v) = p.edit().putString("last_event_id", v).apply()

    /** Время последней проверки обновлений. */
    var lastUpdateCheckAt: Long
        get() = p.getLong("last_update_check_at", 0L)
        set(v) = p.edit().putLong("last_update_check_at", v).apply()

    /** Интервал автоматической проверки обновлений, секунды (не меньше часа). */
    var updateCheckIntervalSeconds: Long
        get() = p.getLong("update_check_interval_seconds", 86_400L).coerceAtLeast(3_600L)
        set(v) = p.edit().putLong("update_check_interval_seconds", v.coerceAtLeast(3_600L)).apply()

    /** versionCode ожидающего принудительного обновления. */
    var pendingMandatoryUpdateVersionCode: Int
        get() = p.getInt("pending_mandatory_update_version_code", 0)
        set(v) = p.edit().putInt("pending_mandatory_update_version_code", v.coerceAtLeast(0)).apply()

    /**
     * A null access token is still written, which clears it. A null refresh token or a null user
     * leaves the stored values as they are.
     */
    fun save(access: String?, refresh: String?, user: User? = null) {
        accessToken = access
        if (refresh != null) refreshToken = refresh
        if (user != null) {
            // Both user fields are written in one edit, so cachedUserId and cachedUsername change
            // together.
            p.edit().putString("user_id", user.id).putString("username", user.username).apply()
        }
    }

    /**
     * Only the registered flag and its timestamp are reset among the push keys, so the stored
     * token and project id remain.
     */
    fun clear() {
        p.edit()
            .remove("access").remove("refresh").remove("user_id").remove("username")
            .remove("last_event_id")
            .putBoolean("push_registered", false)
            .remove("push_registered_at")
            .apply()
    }
}
