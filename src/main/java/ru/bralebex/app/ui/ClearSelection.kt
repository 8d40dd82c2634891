/*
 * No-argument callback that passes its held selection state to the shared clearSelection function.
 */
package ru.bralebex.app.ui

import androidx.compose.runtime.MutableState

class ClearSelection(private val selectedMessageIds: MutableState<Set<String>>) : () -> Unit {
    override fun invoke() {
        clearSelection(selectedMessageIds)
    }
}
