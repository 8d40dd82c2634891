package ru.bralebex.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Contacts
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Composable lambda bodies used as cached singletons for the main
// screens' labels, icons and dividers. SecondaryText is declared elsewhere
// in this file.

@Composable
private fun chatsText() = Text("Чаты")

@Composable
private fun contactsIcon() = Icon(Icons.Default.Contacts, contentDescription = "Контакты")

@Composable
private fun contactsText() = Text("Контакты")

@Composable
private fun settingsIcon() = Icon(Icons.Default.Settings, contentDescription = "Настройки")

@Composable
private fun settingsText() = Text("Настройки")

@Composable
private fun profileText() = Text("Профиль")

/**
 * White tint assumes a dark or coloured bar behind these icons; on a light surface they would not
 * show.
 */
@Composable
private fun cancelIcon() = Icon(Icons.Default.Close, contentDescription = "Отмена", tint = Color.White)

@Composable
private fun searchIcon() = Icon(Icons.Default.Search, contentDescription = "Поиск", tint = Color.White)

@Composable
private fun moreIcon() = Icon(Icons.Default.MoreVert, contentDescription = "Ещё", tint = Color.White)

@Composable
private fun favoritesText() = Text("Избранное")

/**
 * A null contentDescription makes accessibility services skip the icon, so the row's text label
 * has to carry the meaning. The same applies to the refresh and archive icons.
 */
@Composable
private fun bookmarkIcon() = Icon(Icons.Default.Bookmark, contentDescription = null)

@Composable
private fun refreshChatsText() = Text("Обновить чаты")

@Composable
private fun refreshIcon() = Icon(Icons.Default.Refresh, contentDescription = null)

@Composable
private fun createChatIcon() = Icon(Icons.Default.Edit, contentDescription = "Создать чат", tint = Color.White)

/**
 * The auto-mirrored arrow flips to point right in right-to-left layouts.
 */
@Composable
private fun closeSearchIcon() = Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Закрыть поиск", tint = Color.White)

@Composable
private fun clearIcon() = Icon(Icons.Default.Close, contentDescription = "Очистить", tint = Color.White)

/**
 * The Box centres the icon within whatever size the caller gives it.
 */
@Composable
private fun archiveBox() = Box(contentAlignment = Alignment.Center) {
    Icon(Icons.Default.Archive, contentDescription = null, tint = SecondaryText)
}

/**
 * The LazyItemScope receiver means this can only be called inside a lazy list item. At 5.dp it
 * draws a thick grey band between sections rather than a hairline rule.
 */
@Composable
private fun LazyItemScope.divider() = HorizontalDivider(
    thickness = 5.dp,
    color = Color(0xFFF1F3F4),
)
