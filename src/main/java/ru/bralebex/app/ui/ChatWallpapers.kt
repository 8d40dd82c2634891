/*
 * Maps a wallpaper id to its display name, full-size drawable and thumbnail drawable. The id
 * indexes wallpaperNames and goes to both lookups, which accept the same ids, 1 through 6.
 */
package ru.bralebex.app.ui

import androidx.annotation.DrawableRes
import ru.bralebex.app.R

/** Index 0 is the default background without an image; 1..6 map to drawables. */
val wallpaperNames: List<String> = listOf(
    "Стандартный",
    "Зелёный",
    "Синий неон",
    "Голубой",
    "Ночной",
    "Синие волны",
    "Облака",
)

/**
 * Returns null for 0, negatives and any id above 6; index 0 in wallpaperNames is the default with
 * no image.
 */
@DrawableRes
fun wallpaperResource(id: Int): Int? = when (id) {
    1 -> R.drawable.chat_wallpaper_1
    2 -> R.drawable.chat_wallpaper_2
    3 -> R.drawable.chat_wallpaper_3
    4 -> R.drawable.chat_wallpaper_4
    5 -> R.drawable.chat_wallpaper_5
    6 -> R.drawable.chat_wallpaper_6
    else -> null
}

@DrawableRes
fun wallpaperThumbnailResource(id: Int): Int? = when (id) {
    1 -> R.drawable.chat_wallpaper_thumb_1
    2 -> R.drawable.chat_wallpaper_thumb_2
    3 -> R.drawable.chat_wallpaper_thumb_3
    4 -> R.drawable.chat_wallpaper_thumb_4
    5 -> R.drawable.chat_wallpaper_thumb_5
    6 -> R.drawable.chat_wallpaper_thumb_6
    else -> null
}
