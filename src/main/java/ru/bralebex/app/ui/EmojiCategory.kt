/*
 * Groups a list of emoji strings with a key, icon and title.
 */
package ru.bralebex.app.ui

internal data class EmojiCategory(
    val key: String,
    val icon: String,
    val title: String,
    val emojis: List<String>,
)
