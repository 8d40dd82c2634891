/*
 * Supplies fixed Russian labels and Material icons as parameterless composables with no state, so
 * a profile screen can fill its slots without passing strings or colors. The accent icons and the
 * change link use migBlue. The logout pair takes its red from the theme's error color, so it
 * follows the active color scheme.
 */
package ru.bralebex.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Cake
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ru.bralebex.app.migBlue

@Composable
internal fun ProfileText() {
    Text("Профиль")
}

/**
 * The only icon here with a content description, so accessibility services announce it even when
 * no text label sits next to it.
 */
@Composable
internal fun EditProfileIcon() {
    Icon(Icons.Default.Edit, "Редактировать профиль")
}

/**
 * Being a RowScope extension, it can only be called inside a Row-like content lambda such as a
 * button's. The icon, an 8 dp gap and the label then lay out side by side, and the label is the
 * only text a screen reader speaks.
 */
@Composable
internal fun RowScope.EditProfileButtonContent() {
    Icon(imageVector = Icons.Default.Edit, contentDescription = null)
    Spacer(Modifier.width(8.dp))
    Text("Редактировать профиль")
}

@Composable
internal fun PhoneText() {
    Text("Телефон")
}

@Composable
internal fun PhoneIcon() {
    // A null description makes this icon decorative, so screen readers skip it.
    Icon(imageVector = Icons.Default.Phone, contentDescription = null, tint = migBlue)
}

@Composable
internal fun ChangeText() {
    Text("Изменить", color = migBlue, fontWeight = FontWeight.SemiBold)
}

@Composable
internal fun BirthdayText() {
    Text("Дата рождения")
}

@Composable
internal fun BirthdayIcon() {
    Icon(imageVector = Icons.Default.Cake, contentDescription = null, tint = migBlue)
}

@Composable
internal fun FavoritesText() {
    Text("Избранное")
}

@Composable
internal fun SelfMessagesText() {
    Text("Сообщения самому себе")
}

@Composable
internal fun FavoritesIcon() {
    Icon(imageVector = Icons.Default.Bookmark, contentDescription = null, tint = migBlue)
}

@Composable
internal fun RefreshChatsText() {
    Text("Обновить список чатов")
}

@Composable
internal fun RefreshIcon() {
    Icon(imageVector = Icons.Default.Refresh, contentDescription = null, tint = migBlue)
}

@Composable
internal fun LogoutText() {
    Text("Выйти", color = MaterialTheme.colorScheme.error)
}

@Composable
internal fun LogoutIcon() {
    // Reads the error color during composition, so the tint matches LogoutText under any theme.
    Icon(imageVector = Icons.Default.Logout, contentDescription = null, tint = MaterialTheme.colorScheme.error)
}

@Composable
internal fun EditProfileText() {
    Text("Редактировать профиль")
}

/**
 * Uses the same icon, 8 dp gap and label layout as EditProfileButtonContent, so the two buttons
 * look alike.
 */
@Composable
internal fun RowScope.ChangePhotoButtonContent() {
    Icon(imageVector = Icons.Default.PhotoCamera, contentDescription = null)
    Spacer(Modifier.width(8.dp))
    Text("Изменить фото")
}

@Composable
internal fun NameText() {
    Text("Имя")
}

@Composable
internal fun SurnameText() {
    Text("Фамилия")
}
