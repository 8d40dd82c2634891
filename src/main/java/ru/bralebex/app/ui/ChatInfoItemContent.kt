/*
 * Draws one group member row inside a lazy list and works out, from the viewer's role in the
 * group, whether that member's role may be changed or the member removed. The manage and remove
 * actions change nothing themselves: they write the member into the caller-owned candidate states,
 * which the caller reads to act on. Roles are compared as plain strings, so any unlisted role
 * grants nothing.
 */
package ru.bralebex.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.GroupInfo
import ru.bralebex.app.model.GroupMember

class ChatInfoItemContent(
    private val items: List<GroupMember>,
    private val vm: BralebexVm,
    private val group: GroupInfo,
    private val manageMemberCandidate: MutableState<GroupMember?>,
    private val removeMemberCandidate: MutableState<GroupMember?>,
) {
    @Composable
    fun LazyItemScope.Item(
          index: Int,) {
    // Indexing throws if index falls outside items.
    val member = items[index]
    Surface(
      shape = RoundedCornerShape(18.dp),
      color = Color.White,
    ) {
      val localName = vm.localContactNameForUser(member.id)
      // Owners manage non-owners, admins manage moderators and members, moderators manage members.
      val canChangeRole = member.id != vm.myUserId && when (group.my_role) {
        "owner" -> member.role != "owner"
        "admin" -> member.role in listOf("moderator", "member")
        "moderator" -> member.role == "member"
        else -> false
      }
      // Only owners and admins may remove, never themselves and never an owner; for example an
      // admin viewing a moderator gets true, while a moderator viewing a member gets false even
      // though it may change that member's role.
      val canRemoveMember = group.my_role in listOf("owner", "admin") &&
        member.id != vm.myUserId &&
        member.role != "owner"
      GroupMemberRow(
        member = member,
        localName = localName,
        canChangeRole = canChangeRole,
        canRemoveMember = canRemoveMember,
        onManageMember = remember(member, manageMemberCandidate) {
          {
            // Remembered with member and state as keys, so the lambda is rebuilt only when either
            // changes; it just records the candidate.
            manageMemberCandidate.value = member
          }
        },
        onRemoveMember = remember(member, removeMemberCandidate) {
          {
            removeMemberCandidate.value = member
          }
        },
      )
    }
  }
}
