/*
 * Exposes the text-size preference setter as a (Float) -> Unit, passing each value on unchanged.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.data.ChatAppearancePrefs

internal class MessageTextSizeSetter(
    private val prefs: ChatAppearancePrefs,
) : (Float) -> Unit {
    override fun invoke(size: Float) = prefs.setMessageTextSize(size)
}
