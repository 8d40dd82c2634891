/*
 * Keeps chat appearance settings in Compose state, so composables that read them recompose on
 * change, and in private SharedPreferences, so they survive restarts. Each setter updates the
 * state first and then saves the same value with apply, which writes asynchronously.
 */
package ru.bralebex.app.data

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/** Local-only chat appearance preferences. */
class ChatAppearancePrefs(context: Context) {
    private val prefs = context.applicationContext
        .getSharedPreferences("bralebex_chat_appearance", Context.MODE_PRIVATE)

    /**
     * Stored values are clamped on load, so an out-of-range saved value such as 9 shows as
     * wallpaper 6.
     */
    var wallpaperId by mutableIntStateOf(prefs.getInt("wallpaper_id", 0).coerceIn(0, 6))
        private set

    var messageTextSizeSp by mutableFloatStateOf(
        prefs.getFloat("message_text_size_sp", 16f).coerceIn(12f, 24f),
    )
        private set

    var messageCornerRadiusDp by mutableFloatStateOf(
        prefs.getFloat("message_corner_radius_dp", 17f).coerceIn(4f, 24f),
    )
        private set

    var chatListLines by mutableIntStateOf(
        prefs.getInt("chat_list_lines", 2).coerceIn(2, 3),
    )
        private set

    /** Only wallpaper ids 0..6 can be selected. */
    fun selectWallpaper(id: Int) {
        // The other setters clamp their input, but an id outside 0..6 throws
        // IllegalArgumentException here and changes nothing.
        require(id in 0..6) {
            "Unknown wallpaper: $id"
        }
        wallpaperId = id
        prefs.edit().putInt("wallpaper_id", id).apply()
    }

    fun setMessageTextSize(value: Float) {
        // The clamped value is the one saved, so 30f becomes 24f in both state and storage.
        messageTextSizeSp = value.coerceIn(12f, 24f)
        prefs.edit().putFloat("message_text_size_sp", messageTextSizeSp).apply()
    }

    fun setMessageCornerRadius(value: Float) {
        messageCornerRadiusDp = value.coerceIn(4f, 24f)
        prefs.edit().putFloat("message_corner_radius_dp", messageCornerRadiusDp).apply()
    }

    fun updateChatListLines(lines: Int) {
        chatListLines = lines.coerceIn(2, 3)
        prefs.edit().putInt("chat_list_lines", chatListLines).apply()
    }
}
