/*
 * Four constants naming the top-level screens; their declaration order fixes each ordinal.
 */
package ru.bralebex.app

enum class RootScreen {
    CHATS,
    NEW_CHAT,
    SETTINGS,
    PROFILE,
}
