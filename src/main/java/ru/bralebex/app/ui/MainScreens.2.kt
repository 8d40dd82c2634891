package ru.bralebex.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import ru.bralebex.app.migBlue

/**
 * The RowScope receiver means this can only be called inside a row-scoped slot, such as a button's
 * content lambda.
 */
@Composable
private fun RowScope.TextButtonCancel() {
    Text("Отмена")
}

@Composable
private fun RowScope.TextButtonCancelSecond() {
    Text("Отмена")
}

@Composable
private fun AdminIcon() {
    // The tint is the fixed migBlue, so it does not follow the theme.
    Icon(
        Icons.Default.AdminPanelSettings,
        contentDescription = "Управление участником",
        tint = migBlue
    )
}

@Composable
private fun RemoveParticipantIcon() {
    // The tint uses the theme's error color, so it follows the color scheme.
    Icon(
        Icons.Default.PersonRemove,
        contentDescription = "Удалить участника",
        tint = MaterialTheme.colorScheme.error
    )
}

@Composable
private fun RowScope.CloseLabel() {
    Text("Закрыть")
}

@Composable
private fun RowScope.WriteLabel() {
    Text("Написать")
}

@Composable
private fun EditMessageLabel() {
    Text("Редактировать сообщение")
}

@Composable
private fun RowScope.SaveLabel() {
    Text("Сохранить")
}

@Composable
private fun RowScope.TextButtonCancelThird() {
    Text("Отмена")
}

@Composable
private fun RowScope.DeleteForAllLabel() {
    // The error color marks this as the destructive option, unlike DeleteForMeLabel's default
    // color.
    Text("Удалить для всех", color = MaterialTheme.colorScheme.error)
}

@Composable
private fun RowScope.TextButtonCancelFourth() {
    Text("Отмена")
}

@Composable
private fun RowScope.DeleteForMeLabel() {
    Text("Удалить у меня")
}

@Composable
private fun RowScope.DoneLabel() {
    Text("Готово")
}

@Composable
private fun PlaceholderContent() {
    // Empty slot content: nothing is drawn here.
}

@Composable
private fun RowScope.TextButtonCancelFifth() {
    Text("Отмена")
}

@Composable
private fun DelayedSendLabel() {
    Text("Отложенная отправка")
}

@Composable
private fun RowScope.InOneHourLabel() {
    Text("Через 1 час")
}

@Composable
private fun RowScope.TonightOrSoonLabel() {
    // The label names both cases, so the text alone does not say whether the next 19:00 is today
    // or tomorrow.
    Text("Сегодня вечером / ближайшие 19:00")
}

@Composable
private fun RowScope.TomorrowAt0900Label() {
    Text("Завтра в 09:00")
}
