/*
 * Foreground flag; volatile, so every thread sees the latest value.
 */
package ru.bralebex.app.data

object BralebexRuntime {
    @Volatile
    var foreground: Boolean = false
}
