/*
 * Exposes the corner-radius preference setter as a (Float) -> Unit, passing each value on
 * unchanged.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.data.ChatAppearancePrefs

internal class MessageCornerRadiusSetter(
    private val prefs: ChatAppearancePrefs,
) : (Float) -> Unit {
    override fun invoke(dp: Float) = prefs.setMessageCornerRadius(dp)
}
