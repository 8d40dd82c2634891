/*
 * Stateless composables that each emit one Material Icon or Text with a fixed vector, label and
 * tint. No state is shared and there is no required call order; callers place them into slots such
 * as toolbar actions or list items. Several functions draw exactly the same icon under different
 * names, so editing one leaves its twin unchanged.
 */
package ru.bralebex.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Forward
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import ru.bralebex.app.migBlue

// Compose lambdas that draw the icons and labels used on the main screens.
@Composable
internal fun CancelIconError()
{
    // The tint comes from MaterialTheme.colorScheme.error, so it follows whichever theme encloses
    // the call site, unlike the fixed color literals used below.
    Icon(Icons.Default.DeleteOutline, contentDescription = "Отменить", tint = MaterialTheme.colorScheme.error)
}

/**
 * As an extension on LazyItemScope, this can only be called inside a lazy list item block; it just
 * passes a fixed label to SectionHeader.
 */
@Composable
internal fun LazyItemScope.ServerSectionHeaderItem()
{
    SectionHeader("НА СЕРВЕРЕ")
}

@Composable
internal fun ScheduleIcon()
{
    // A null contentDescription leaves the icon unlabelled for accessibility services, so it reads
    // as decorative.
    Icon(Icons.Default.Schedule, contentDescription = null, tint = migBlue)
}

@Composable
internal fun CancelIconErrorSecond()
{
    // Draws the same icon as CancelIconError; the two must be edited separately to stay alike.
    Icon(Icons.Default.DeleteOutline, contentDescription = "Отменить", tint = MaterialTheme.colorScheme.error)
}

@Composable
internal fun BackIconWhite()
{
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад", tint = Color.White)
}

@Composable
internal fun EditIcon()
{
    // 0xFF202124 is a fixed opaque ARGB literal rather than a theme color, so it stays the same
    // under any color scheme.
    Icon(Icons.Default.Edit, contentDescription = "Изменить", tint = Color(0xFF202124))
}

@Composable
internal fun CopyIcon()
{
    Icon(Icons.Default.ContentCopy, contentDescription = "Копировать", tint = Color(0xFF202124))
}

@Composable
internal fun ForwardIcon()
{
    Icon(Icons.AutoMirrored.Filled.Forward, contentDescription = "Переслать", tint = Color(0xFF202124))
}

@Composable
internal fun DeleteIcon()
{
    Icon(Icons.Default.Delete, contentDescription = "Удалить", tint = Color(0xFF202124))
}

@Composable
internal fun NoPinnedMessagesText()
{
    // The color is SecondaryText, taken from elsewhere in this package, and the padding is fixed
    // at 18 dp horizontal and 12 dp vertical.
    Text("Закреплённых сообщений нет", modifier = Modifier.padding(horizontal = 18.dp, vertical = 12.dp), color = SecondaryText)
}

@Composable
internal fun CancelSelectionIcon()
{
    Icon(Icons.Default.Close, contentDescription = "Отменить выбор", tint = Color(0xFF202124))
}

@Composable
internal fun SelectionEditIcon()
{
    // Same drawing as EditIcon; the Selection* variants repeat the action icons above one for one.
    Icon(Icons.Default.Edit, contentDescription = "Изменить", tint = Color(0xFF202124))
}

@Composable
internal fun SelectionCopyIcon()
{
    Icon(Icons.Default.ContentCopy, contentDescription = "Копировать", tint = Color(0xFF202124))
}

@Composable
internal fun SelectionForwardIcon()
{
    Icon(Icons.AutoMirrored.Filled.Forward, contentDescription = "Переслать", tint = Color(0xFF202124))
}

@Composable
internal fun SelectionDeleteIcon()
{
    Icon(Icons.Default.Delete, contentDescription = "Удалить", tint = Color(0xFF202124))
}

@Composable
internal fun CloseSearchBackIcon()
{
    // Unlike BackIconWhite, this back arrow carries no accessibility label.
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = Color.White)
}

@Composable
internal fun CalendarMonthIcon()
{
    Icon(Icons.Default.CalendarMonth, contentDescription = "Поиск по дате", tint = Color.White)
}

@Composable
internal fun CloseIconWhite()
{
    // Also unlabelled, like CloseSearchBackIcon.
    Icon(Icons.Default.Close, contentDescription = null, tint = Color.White)
}

@Composable
internal fun ContextMessageBackIcon()
{
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад", tint = Color.White)
}

@Composable
internal fun CallIcon()
{
    Icon(Icons.Default.Call, contentDescription = "Аудиозвонок", tint = Color.White)
}
