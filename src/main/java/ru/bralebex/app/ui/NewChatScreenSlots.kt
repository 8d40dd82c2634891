/*
 * Small stateless composables for a new-chat screen: fixed Russian labels, icons and padded list
 * rows, none taking parameters. Receivers limit where each can be called: LazyItemScope ones only
 * inside a lazy list item, RowScope ones only inside a Row-like content lambda such as a button's.
 */
package ru.bralebex.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Contacts
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.NothingFoundItem() {
    // The full-width box with centre alignment centres the message across the whole list width
    // instead of at the start edge.
    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) { Text("Ничего не найдено", color = SecondaryText) }
}

@Composable
internal fun RowScope.AllowContactsButtonContent() {
    // The enclosing Row lays out icon, 8 dp gap and label; the icon passes a null description
    // because the label beside it carries the meaning.
    Icon(Icons.Default.Contacts, null); Spacer(Modifier.width(8.dp)); Text("Разрешить доступ к контактам телефона")
}

@Composable
internal fun LazyItemScope.LoadingIndicatorItem() {
    // A 28 dp indicator plus 24 dp padding above and below gives the loading row a height of 76
    // dp.
    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(Modifier.size(28.dp), strokeWidth = 2.dp) }
}

@Composable
internal fun NewGroupText() {
    Text("Новая группа")
}

@Composable
internal fun GroupNameText() {
    Text("Название группы")
}

@Composable
internal fun RowScope.CancelButtonText() {
    Text("Отмена")
}

@Composable
internal fun RowScope.CreateButtonText() {
    Text("Создать")
}

@Composable
internal fun InviteFriendsText() {
    Text("Пригласить друзей")
}

@Composable
internal fun BackIcon() {
    // Unlike SearchIcon, which passes null, this icon has a content description that accessibility
    // services can announce.
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад")
}

@Composable
internal fun SearchIcon() {
    Icon(Icons.Default.Search, null)
}

@Composable
internal fun SearchPhoneBookText() {
    Text("Поиск в телефонной книге")
}

@Composable
internal fun LazyItemScope.ContactPickerHintItem() {
    Text("Выберите контакт. Если номер уже есть в Bralebex, откроется чат; иначе приложение предложит SMS-приглашение.", Modifier.padding(horizontal = 18.dp, vertical = 6.dp), color = SecondaryText, fontSize = 13.sp)
}
