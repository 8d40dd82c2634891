package ru.bralebex.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import ru.bralebex.app.BralebexVm
import ru.bralebex.app.R
import ru.bralebex.app.model.Message

class ScheduledActionButton(private val vm: BralebexVm, private val message: Message) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // remember keeps the same click object across recompositions until vm or message changes,
        // and taps are blocked while a scheduled action is busy.
        IconButton(onClick = remember(vm, message) { ScheduledActionClick(vm, message) }, enabled = !vm.scheduledActionBusy) {
            Icon(
                imageVector = Icons.Default.MoreVert,
                contentDescription = stringResource(R.string.cd_scheduled_actions),
                tint = Color.White
            )
        }
    }
}
