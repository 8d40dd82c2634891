/*
 * Small stateless composable helpers that each wrap one Material 3 Icon or Text call with a fixed
 * Russian label, plus a top app bar and three list section headers, so screens can drop them
 * straight into slot parameters. None take arguments. Destructive labels and icons read the error
 * colour from MaterialTheme at composition time, so they follow the current theme. Every icon
 * passes a null content description, so accessibility services skip it.
 */
package ru.bralebex.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

// Composable lambdas that build the icons, texts, section headers and top app bar
// used on the main screens.
internal val contactsTitle = @Composable { Text("Контакты", fontWeight = FontWeight.SemiBold) }

@Composable
internal fun DeleteSweepIcon() = Icon(Icons.Default.DeleteSweep, null)

@Composable
internal fun DeleteChatText() = Text("Удалить чат", color = MaterialTheme.colorScheme.error)

@Composable
internal fun DeleteChatIcon() = Icon(Icons.Default.Delete, null, tint = MaterialTheme.colorScheme.error)

@Composable
internal fun LeaveGroupText() = Text("Покинуть группу", color = MaterialTheme.colorScheme.error)

@Composable
internal fun ExitIcon() = Icon(Icons.Default.ExitToApp, null, tint = MaterialTheme.colorScheme.error)

@Composable
internal fun NotificationsText() = Text("Уведомления")

/**
 * The RowScope receiver is never used inside; it only restricts calls to row content such as a
 * button's content slot.
 */
@Composable
internal fun RowScope.CloseButtonText() = Text("Закрыть")

@Composable
internal fun RowScope.ConfirmText() =
    Text("Подтвердить", color = MaterialTheme.colorScheme.error)

@Composable
internal fun RowScope.CancelText() = Text("Отмена")

/**
 * Material 3 marks TopAppBar as experimental, so the opt-in is required. The container colour is
 * fixed to white instead of coming from the theme.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ContactsTopAppBar() = TopAppBar(
    title = contactsTitle,
    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
)

@Composable
internal fun ContactSearchIcon() = Icon(Icons.Default.Search, null)

@Composable
internal fun CloseIcon() = Icon(Icons.Default.Close, null)

@Composable
internal fun ContactSearchText() = Text("Поиск контактов")

/**
 * The LazyItemScope receiver means these headers can only be called inside an item block of a lazy
 * list.
 */
@Composable
internal fun LazyItemScope.ContactsSectionHeader() = SectionHeader("Контакты Bralebex")

@Composable
internal fun LazyItemScope.BralebexSectionHeader() = SectionHeader("В Bralebex")

@Composable
internal fun LazyItemScope.PhoneBookSectionHeader() = SectionHeader("Телефонная книга")
