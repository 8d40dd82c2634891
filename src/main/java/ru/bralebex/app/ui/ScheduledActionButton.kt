/*
 * Draws an overflow button for a scheduled message that opens a two-item menu: send it now, or
 * cancel the send. The menu's open flag is local state keyed on the message. The click handler is
 * a ScheduledActionClick remembered per view model and message, and each menu item closes the menu
 * before calling the view model.
 */
package ru.bralebex.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import ru.bralebex.app.BralebexVm
import ru.bralebex.app.R
import ru.bralebex.app.model.Message

class ScheduledActionButton(private val vm: BralebexVm, private val message: Message) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Keyed on message, so a different message starts with a closed menu instead of inheriting
        // the previous open flag.
        val menuOpen = remember(message) { mutableStateOf(false) }
        Box {
            // The button is disabled while vm.scheduledActionBusy is true, so no new click goes
            // through during a running action.
            IconButton(onClick = remember(vm, message) { ScheduledActionClick(vm, message, menuOpen) }, enabled = !vm.scheduledActionBusy) {
                Icon(
                    imageVector = Icons.Default.MoreVert,
                    contentDescription = stringResource(R.string.cd_scheduled_actions),
                    // SecondaryText: the row behind this button is white.
                    tint = SecondaryText
                )
            }
            // Dismissing by tapping outside only closes the menu; no action is taken.
            DropdownMenu(expanded = menuOpen.value, onDismissRequest = { menuOpen.value = false }) {
                DropdownMenuItem(
                    text = { Text("Отправить сейчас") },
                    onClick = {
                        menuOpen.value = false
                        vm.sendScheduledNow(message)
                    },
                )
                DropdownMenuItem(
                    text = { Text("Отменить отправку", color = MaterialTheme.colorScheme.error) },
                    onClick = {
                        menuOpen.value = false
                        vm.cancelScheduledMessage(message)
                    },
                )
            }
        }
    }
}
