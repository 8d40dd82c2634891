/*
 * Renders one lazy-list row offering a user to add to a group: avatar, display name, optional
 * @username and an add icon. The row takes its user from items at index, and tapping anywhere on
 * it runs an AddGroupMemberAction built from that user and vm. Taps are ignored while
 * vm.groupMemberBusy is true.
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
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.bralebex.app.BralebexVm
import ru.bralebex.app.migBlue
import ru.bralebex.app.model.User
import ru.bralebex.app.userDisplayName

@Composable
internal fun LazyItemScope.AddMemberCandidateItem(
    index: Int,
    items: List<User>,
    vm: BralebexVm,
) {
    // index must lie within items, or the lookup throws IndexOutOfBoundsException.
    val candidate = items[index]
    // Keyed on vm and candidate so recomposition reuses the same click object. A change to either key
    // builds a new one.
    val addMemberClick = remember(vm, candidate) {
        AddGroupMemberAction(candidate, vm)
    }
    Row(
        Modifier.fillMaxWidth().clickable(enabled = !vm.groupMemberBusy, onClick = addMemberClick).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Avatar(userDisplayName(candidate), candidate.avatar_url, size = 44)
        Spacer(Modifier.width(10.dp))
        // weight(1f) gives the text column all the width left after the avatar, spacer and icon,
        // so a long name is ellipsized instead of pushing the icon out.
        Column(Modifier.weight(1f)) {
            Text(userDisplayName(candidate), fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // A null, empty or blank username adds no second line, so a bare "@" is never shown.
            candidate.username?.takeIf { it.isNotBlank() }?.let {
                Text("@$it", fontSize = 13.sp, color = SecondaryText)
            }
        }
        Icon(Icons.Default.PersonAdd, "Добавить", tint = migBlue)
    }
}
