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

import ru.bralebex.app.MigBlue

// Compose lambdas that draw the icons and labels used on the main screens.
@Composable
private fun CancelIconError()
{
    // Tint comes from the theme's error colour, so it follows the light and dark colour schemes,
    // unlike the fixed colours used below.
    Icon(Icons.Default.DeleteOutline, contentDescription = "Отменить", tint = MaterialTheme.colorScheme.error)
}

@Composable
private fun LazyItemScope.ServerSectionHeaderItem()
{
    // Extension on LazyItemScope, so it can only be called inside an item block of a lazy list.
    SectionHeader("НА СЕРВЕРЕ")
}

@Composable
private fun ScheduleIcon()
{
    // A null description makes accessibility services skip this icon entirely.
    Icon(Icons.Default.Schedule, contentDescription = null, tint = MigBlue)
}

@Composable
private fun CancelIconErrorSecond()
{
    // This draws the same icon as CancelIconError but is a separate function, so editing one
    // leaves the other unchanged.
    Icon(Icons.Default.DeleteOutline, contentDescription = "Отменить", tint = MaterialTheme.colorScheme.error)
}

@Composable
private fun BackIconWhite()
{
    // AutoMirrored icons flip horizontally in right-to-left layouts, so the arrow keeps pointing
    // back.
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад", tint = Color.White)
}

@Composable
private fun EditIcon()
{
    // The top byte 0xFF is the alpha channel, making this tint fully opaque.
    Icon(Icons.Default.Edit, contentDescription = "Изменить", tint = Color(0xFF202124))
}

@Composable
private fun CopyIcon()
{
    Icon(Icons.Default.ContentCopy, contentDescription = "Копировать", tint = Color(0xFF202124))
}

@Composable
private fun ForwardIcon()
{
    Icon(Icons.AutoMirrored.Filled.Forward, contentDescription = "Переслать", tint = Color(0xFF202124))
}

@Composable
private fun DeleteIcon()
{
    Icon(Icons.Default.Delete, contentDescription = "Удалить", tint = Color(0xFF202124))
}

@Composable
private fun NoPinnedMessagesText()
{
    Text("Закреплённых сообщений нет", modifier = Modifier.padding(horizontal = 18.dp, vertical = 12.dp), color = SecondaryText)
}

@Composable
private fun CancelSelectionIcon()
{
    Icon(Icons.Default.Close, contentDescription = "Отменить выбор", tint = Color(0xFF202124))
}

@Composable
private fun EditIconSecond()
{
    Icon(Icons.Default.Edit, contentDescription = "Изменить", tint = Color(0xFF202124))
}

@Composable
private fun CopyIconSecond()
{
    Icon(Icons.Default.ContentCopy, contentDescription = "Копировать", tint = Color(0xFF202124))
}

@Composable
private fun ForwardIconSecond()
{
    Icon(Icons.AutoMirrored.Filled.Forward, contentDescription = "Переслать", tint = Color(0xFF202124))
}

@Composable
private fun DeleteIconSecond()
{
    Icon(Icons.Default.Delete, contentDescription = "Удалить", tint = Color(0xFF202124))
}

@Composable
private fun BackIconWhiteSecond()
{
    // Unlike BackIconWhite, this back arrow has a null description, so screen readers do not
    // announce it.
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = Color.White)
}

@Composable
private fun CalendarMonthIcon()
{
    Icon(Icons.Default.CalendarMonth, contentDescription = "Поиск по дате", tint = Color.White)
}

@Composable
private fun CloseIconWhite()
{
    Icon(Icons.Default.Close, contentDescription = null, tint = Color.White)
}

@Composable
private fun BackIconWhiteThird()
{
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад", tint = Color.White)
}

@Composable
private fun CallIcon()
{
    Icon(Icons.Default.Call, contentDescription = "Аудиозвонок", tint = Color.White)
}
