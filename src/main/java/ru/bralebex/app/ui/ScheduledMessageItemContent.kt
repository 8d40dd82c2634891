/*
 * Renders the scheduled message at an index of a fixed list as a white list item with a leading
 * icon, and headline and supporting text from that message. Its trailing slot also receives the
 * view model, and a divider is drawn beneath the item.
 */
package ru.bralebex.app.ui

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.Message

internal class ScheduledMessageItemContent(private val items: List<Message>, private val vm: BralebexVm) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val m = items[index]
        ListItem(
            headlineContent = @Composable { ScheduledMessageHeadline(m) },
            supportingContent = @Composable { ScheduledMessageSupporting(m) },
            leadingContent = { SmsLeadingIcon(Modifier.size(32.dp)) },
            trailingContent = @Composable { ScheduledMessageTrailing(vm, m) },
            colors = ListItemDefaults.colors(containerColor = Color.White),
        )
        // The divider is emitted after the list item in the same item scope, so each row carries
        // its own separator below it.
        HorizontalDivider(color = DividerColor)
    }
}
