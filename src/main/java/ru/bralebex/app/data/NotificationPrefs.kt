/*
 * Stores on/off notification settings as booleans in their own SharedPreferences file. Every
 * getter defaults to true, so a key that was never written counts as enabled. Each setter writes
 * its single key with apply, which updates memory immediately and disk in the background. The
 * instance keeps only the application context.
 */
package ru.bralebex.app.data

import android.content.Context

class NotificationPrefs(context: Context) {
    /**
     * Taking applicationContext means the instance holds no reference to the Context passed in.
     */
    private val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    var privateMessages: Boolean
        get() = prefs.getBoolean(KEY_PRIVATE, true)
        set(value) = prefs.edit().putBoolean(KEY_PRIVATE, value).apply()

    var groupMessages: Boolean
        get() = prefs.getBoolean(KEY_GROUPS, true)
        set(value) = prefs.edit().putBoolean(KEY_GROUPS, value).apply()

    var messagePreview: Boolean
        get() = prefs.getBoolean(KEY_PREVIEW, true)
        set(value) = prefs.edit().putBoolean(KEY_PREVIEW, value).apply()

    var lockScreenPreview: Boolean
        get() = prefs.getBoolean(KEY_LOCK_PREVIEW, true)
        set(value) = prefs.edit().putBoolean(KEY_LOCK_PREVIEW, value).apply()

    var badge: Boolean
        get() = prefs.getBoolean(KEY_BADGE, true)
        set(value) = prefs.edit().putBoolean(KEY_BADGE, value).apply()

    var privateSound: Boolean
        get() = prefs.getBoolean(KEY_PRIVATE_SOUND, true)
        set(value) = prefs.edit().putBoolean(KEY_PRIVATE_SOUND, value).apply()

    var groupSound: Boolean
        get() = prefs.getBoolean(KEY_GROUP_SOUND, true)
        set(value) = prefs.edit().putBoolean(KEY_GROUP_SOUND, value).apply()

    var reactions: Boolean
        get() = prefs.getBoolean(KEY_REACTIONS, true)
        set(value) = prefs.edit().putBoolean(KEY_REACTIONS, value).apply()

    var calls: Boolean
        get() = prefs.getBoolean(KEY_CALLS, true)
        set(value) = prefs.edit().putBoolean(KEY_CALLS, value).apply()

    /**
     * Once the file is cleared, every property falls back to its default, so all settings read as
     * enabled again.
     */
    fun reset() {
        prefs.edit().clear().apply()
    }

    private companion object {
        const val PREFS = "bralebex_notification_preferences_v1"
        const val KEY_PRIVATE = "private_messages"
        const val KEY_GROUPS = "group_messages"
        const val KEY_PREVIEW = "message_preview"
        const val KEY_LOCK_PREVIEW = "lock_screen_preview"
        const val KEY_BADGE = "badge"
        const val KEY_PRIVATE_SOUND = "private_sound"
        const val KEY_GROUP_SOUND = "group_sound"
        const val KEY_REACTIONS = "reactions"
        const val KEY_CALLS = "calls"
    }
}
