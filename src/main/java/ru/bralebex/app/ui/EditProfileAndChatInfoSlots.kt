/*
 * Each value here is a top-level, parameterless composable lambda that draws one fixed text or
 * icon. Being a val, each one is a single object that can be handed to a slot parameter as is. The
 * receiver type sets where it fits. Plain `() -> Unit` values suit label, hint, prefix and icon
 * slots. `RowScope` values match the content type of Material3 buttons, and the `LazyItemScope`
 * value is meant for a lazy list item. No state is shared, and there is no required call order.
 */
package ru.bralebex.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared composable lambdas that draw labels, icons and button contents used by the main screens.

internal val patronymicLabel: @Composable () -> Unit = {
    Text("Отчество")
}

internal val profileUsernameLabel: @Composable () -> Unit = {
    Text("Username")
}

internal val usernamePrefix: @Composable () -> Unit = {
    Text("@")
}

internal val bioLabel: @Composable () -> Unit = {
    Text("О себе")
}

internal val birthDateLabel: @Composable () -> Unit = {
    Text("Дата рождения")
}

/**
 * This is display text only. Nothing in this lambda parses or checks a date.
 */
internal val birthDateFormatHint: @Composable () -> Unit = {
    Text("Формат: ГГГГ-ММ-ДД")
}

/**
 * The `RowScope` receiver is unused by `Text`, but it lets this lambda be passed where row-scoped
 * button content is expected.
 */
internal val editProfileCancelLabel: @Composable RowScope.() -> Unit = {
    Text("Отмена")
}

internal val newPhoneLabel: @Composable () -> Unit = {
    Text("Новый номер")
}

/**
 * The placeholder shows a sample number with a leading plus. It does not restrict what a field
 * accepts.
 */
internal val newPhonePlaceholder: @Composable () -> Unit = {
    Text("+77011234567")
}

internal val currentPasswordLabel: @Composable () -> Unit = {
    Text("Текущий пароль")
}

internal val currentPasswordHint: @Composable () -> Unit = {
    Text("Нужен для защиты смены номера")
}

internal val smsCodeLabel: @Composable () -> Unit = {
    Text("Код из SMS")
}

internal val changePhoneCancelLabel: @Composable RowScope.() -> Unit = {
    Text("Отмена")
}

/**
 * The `contentDescription` is what accessibility services announce for this icon.
 */
internal val chatInfoBackIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
}

internal val copyInviteLinkIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.ContentCopy, contentDescription = "Копировать")
}

internal val createInviteLabel: @Composable RowScope.() -> Unit = {
    Text("Создать")
}

internal val copyGroupLinkIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.ContentCopy, contentDescription = "Копировать")
}

/**
 * The color is read from `MaterialTheme` at composition, so it follows the active theme's error
 * color.
 */
internal val revokeInviteLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Отозвать", color = MaterialTheme.colorScheme.error)
}

internal val unbanLabel: @Composable RowScope.() -> Unit = {
    Text("Разбанить")
}

/**
 * Calling this needs a `LazyItemScope` receiver, so it can only run inside a lazy list item. The
 * horizontal padding is 4.dp on each side.
 */
internal val membersHeader: @Composable LazyItemScope.() -> Unit = {
    Text(
        "Участники",
        modifier = Modifier.padding(horizontal = 4.dp),
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
    )
}
