package ru.bralebex.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cameraswitch
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * The lambda is created once in this object and shared by every caller.
 */
object CallScreenSlots {

    /** Camera switch icon used on the call screen. */
    internal val cameraSwitchIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Cameraswitch, contentDescription = null)
    }
}
