/*
 * Passes the captured message to toggleSelection on the shared selected-ids state, as a
 * no-argument callback.
 */
package ru.bralebex.app.ui

import androidx.compose.runtime.MutableState
import ru.bralebex.app.model.Message

internal class ToggleSelectionAction(
    private val message: Message,
    private val selectedMessageIds: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() = selectedMessageIds.toggleSelection(message)
}
