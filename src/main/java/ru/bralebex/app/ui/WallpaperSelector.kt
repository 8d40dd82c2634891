/*
 * Exposes wallpaper selection as an (Int) -> Unit, passing each id on unchanged to the
 * preferences.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.data.ChatAppearancePrefs

internal class WallpaperSelector(
    private val prefs: ChatAppearancePrefs,
) : (Int) -> Unit {
    override fun invoke(id: Int) = prefs.selectWallpaper(id)
}
