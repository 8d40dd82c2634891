/*
 * Renders a pending outbound message at an index as a white list item plus a divider, computing
 * its schedule label and due flag once per composition for the slots.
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
import ru.bralebex.app.data.PendingOutboundMessage

class PendingItemContent(
    private val items: List<PendingOutboundMessage>,
    private val vm: BralebexVm
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val p = items[index]
        val scheduleLabel = scheduledDateLabel(p.scheduledAtMs)
        // A null schedule maps to Long.MAX_VALUE and is never due; a time of 1000 is due once the
        // clock reaches 1000, and this is checked only when the item recomposes.
        val due = (p.scheduledAtMs ?: Long.MAX_VALUE) <= System.currentTimeMillis()
        ListItem(
            headlineContent = @Composable { PendingItemHeadline(p) },
            supportingContent = @Composable { PendingItemSupporting(scheduleLabel, p, due) },
            leadingContent = { SmsLeadingIcon(Modifier.size(32.dp)) },
            trailingContent = @Composable { PendingItemTrailing(vm, p) },
            colors = ListItemDefaults.colors(containerColor = Color.White),
        )
        HorizontalDivider(color = DividerColor)
    }
}
