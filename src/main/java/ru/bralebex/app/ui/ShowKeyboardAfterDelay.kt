/*
 * Waits 80 ms, then asks the keyboard controller, if there is one, to show.
 */
package ru.bralebex.app.ui

import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.delay

internal suspend fun showKeyboardAfterDelay(keyboardController: SoftwareKeyboardController?) {
    delay(80L)
    keyboardController?.show()
}
