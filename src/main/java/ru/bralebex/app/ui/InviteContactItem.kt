/*
 * Renders one row of a lazy list of device phone contacts, picked by index from the list the item
 * holds. Tapping anywhere on the row passes that contact to the invite callback. The row shows an
 * avatar, the name, the phone number and an SMS icon tinted in the app's blue.
 */
package ru.bralebex.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ru.bralebex.app.migBlue
import ru.bralebex.app.data.DevicePhoneContact

internal class InviteContactItem(
    private val items: List<DevicePhoneContact>,
    private val onInvite: (DevicePhoneContact) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int
    ) {
        // Indexing throws if i is outside items, so the caller must pass an index below
        // items.size, such as 0 to 2 for three contacts.
        val contact = items[i]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onInvite(contact) }
                .padding(horizontal = 14.dp, vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Avatar(contact.name, null, 50)
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives this column the width left after the avatar, spacer and icon, so a
            // long name is cut to one line instead of pushing the icon off the row.
            Column(Modifier.weight(1f)) {
                Text(contact.name, fontWeight = FontWeight.SemiBold, maxLines = 1)
                Text(contact.phone, color = SecondaryText, fontSize = 14.sp)
            }
            Icon(
                Icons.Default.Sms, contentDescription = "Пригласить",
                tint = migBlue
            )
        }
    }
}
