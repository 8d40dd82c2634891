package ru.bralebex.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Contacts
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import ru.bralebex.app.migBlue

// Composable lambda bodies used as cached singletons for the main
// screens' labels, icons and dividers. SecondaryText is declared elsewhere
// in this file.

/** Grey of secondary text and icons (subtitles, times, hints). */
val SecondaryText = Color(0xFF7F8A93)

@Composable
internal fun chatsText() = Text("Чаты")

@Composable
internal fun contactsIcon() = Icon(Icons.Default.Contacts, contentDescription = "Контакты")

@Composable
internal fun contactsText() = Text("Контакты")

@Composable
internal fun settingsIcon() = Icon(Icons.Default.Settings, contentDescription = "Настройки")

@Composable
internal fun settingsText() = Text("Настройки")

@Composable
internal fun profileText() = Text("Профиль")

/**
 * White tint assumes a dark or coloured bar behind these icons; on a light surface they would not
 * show.
 */
@Composable
internal fun cancelIcon() = Icon(Icons.Default.Close, contentDescription = "Отмена", tint = Color.White)

@Composable
internal fun searchIcon() = Icon(Icons.Default.Search, contentDescription = "Поиск", tint = Color.White)

@Composable
internal fun moreIcon() = Icon(Icons.Default.MoreVert, contentDescription = "Ещё", tint = Color.White)

@Composable
internal fun favoritesText() = Text("Избранное")

/**
 * A null contentDescription makes accessibility services skip the icon, so the row's text label
 * has to carry the meaning. The same applies to the refresh and archive icons.
 */
@Composable
internal fun bookmarkIcon() = Icon(Icons.Default.Bookmark, contentDescription = null)

@Composable
internal fun refreshChatsText() = Text("Обновить чаты")

@Composable
internal fun refreshIcon() = Icon(Icons.Default.Refresh, contentDescription = null)

@Composable
internal fun createChatIcon() = Icon(Icons.Default.Edit, contentDescription = "Создать чат", tint = Color.White)

/**
 * The auto-mirrored arrow flips to point right in right-to-left layouts.
 */
@Composable
internal fun closeSearchIcon() = Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Закрыть поиск", tint = Color.White)

@Composable
internal fun clearIcon() = Icon(Icons.Default.Close, contentDescription = "Очистить", tint = Color.White)

/**
 * The Box centres the icon within whatever size the caller gives it.
 */
@Composable
internal fun archiveBox() = Box(contentAlignment = Alignment.Center) {
    Icon(Icons.Default.Archive, contentDescription = null, tint = SecondaryText)
}

/**
 * The LazyItemScope receiver means this can only be called inside a lazy list item. At 5.dp it
 * draws a thick grey band between sections rather than a hairline rule.
 */
@Composable
internal fun LazyItemScope.divider() = HorizontalDivider(
    thickness = 5.dp,
    color = Color(0xFFF1F3F4),
)

/**
 * The RowScope receiver means this can only be called inside a row-scoped slot, such as a button's
 * content lambda.
 */
@Composable
internal fun RowScope.TextButtonCancel() {
    Text("Отмена")
}

@Composable
internal fun RowScope.TextButtonCancelSecond() {
    Text("Отмена")
}

@Composable
internal fun AdminIcon() {
    // The tint is the fixed migBlue, so it does not follow the theme.
    Icon(
        Icons.Default.AdminPanelSettings,
        contentDescription = "Управление участником",
        tint = migBlue
    )
}

@Composable
internal fun RemoveParticipantIcon() {
    // The tint uses the theme's error color, so it follows the color scheme.
    Icon(
        Icons.Default.PersonRemove,
        contentDescription = "Удалить участника",
        tint = MaterialTheme.colorScheme.error
    )
}

@Composable
internal fun RowScope.CloseLabel() {
    Text("Закрыть")
}

@Composable
internal fun RowScope.WriteLabel() {
    Text("Написать")
}

@Composable
internal fun EditMessageLabel() {
    Text("Редактировать сообщение")
}

@Composable
internal fun RowScope.SaveLabel() {
    Text("Сохранить")
}

@Composable
internal fun RowScope.TextButtonCancelThird() {
    Text("Отмена")
}

@Composable
internal fun RowScope.DeleteForAllLabel() {
    // The error color marks this as the destructive option, unlike DeleteForMeLabel's default
    // color.
    Text("Удалить для всех", color = MaterialTheme.colorScheme.error)
}

@Composable
internal fun RowScope.TextButtonCancelFourth() {
    Text("Отмена")
}

@Composable
internal fun RowScope.DeleteForMeLabel() {
    Text("Удалить у меня")
}

@Composable
internal fun RowScope.DoneLabel() {
    Text("Готово")
}

@Composable
internal fun PlaceholderContent() {
    // Empty slot content: nothing is drawn here.
}

@Composable
internal fun RowScope.TextButtonCancelFifth() {
    Text("Отмена")
}

@Composable
internal fun DelayedSendLabel() {
    Text("Отложенная отправка")
}

@Composable
internal fun RowScope.InOneHourLabel() {
    Text("Через 1 час")
}

@Composable
internal fun RowScope.TonightOrSoonLabel() {
    // The label names both cases, so the text alone does not say whether the next 19:00 is today
    // or tomorrow.
    Text("Сегодня вечером / ближайшие 19:00")
}

@Composable
internal fun RowScope.TomorrowAt0900Label() {
    Text("Завтра в 09:00")
}

// Button content: clock icon followed by the "pick date and time" label
val pickDateTimeButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.Schedule,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
    )
    Spacer(Modifier.width(6.dp))
    Text(
        text = "Выбрать дату и время",
    )
}

// Slot that intentionally renders nothing
val emptySlotContent: @Composable () -> Unit = {
}

/**
 * The RowScope receiver matches the content lambda of material3 buttons, so this can be passed to
 * one directly.
 */
val cancelButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = "Отмена",
    )
}

val cameraOptionTitle: @Composable () -> Unit = {
    Text(
        text = "Камера",
    )
}

val cameraOptionDescription: @Composable () -> Unit = {
    Text(
        text = "Сделать фото и сразу отправить в чат",
    )
}

/**
 * A null content description makes accessibility services skip this icon, so it adds no spoken
 * label of its own.
 */
val cameraOptionIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.PhotoCamera,
        contentDescription = null,
        tint = migBlue,
    )
}

val mediaOptionTitle: @Composable () -> Unit = {
    Text(
        text = "Фото или видео",
    )
}

val mediaOptionDescription: @Composable () -> Unit = {
    Text(
        text = "Выбрать изображения или видео с устройства",
    )
}

val mediaOptionIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.PhotoLibrary,
        contentDescription = null,
        tint = migBlue,
    )
}

val fileOptionTitle: @Composable () -> Unit = {
    Text(
        text = "Файл",
    )
}

val fileOptionDescription: @Composable () -> Unit = {
    Text(
        text = "Документ, архив или другой файл",
    )
}

val fileOptionIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.InsertDriveFile,
        contentDescription = null,
        tint = migBlue,
    )
}

val captionLabel: @Composable () -> Unit = {
    Text(
        text = "Подпись",
    )
}

val sendButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = "Отправить",
    )
}

val scheduleButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = "Отложить",
    )
}

/**
 * Same text as cancelButtonContent but a separate value, so changing one leaves the other as it
 * is.
 */
val cancelScheduleButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = "Отмена",
    )
}

/**
 * AutoMirrored flips the arrow under right-to-left layouts. Its content description is the only
 * spoken label this icon has, so it must stay set.
 */
val backIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Назад",
        tint = Color.White,
    )
}

/**
 * As with the back icon, the description is the only accessible label, and the white tint stays
 * the same whatever the theme.
 */
val refreshIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Refresh,
        contentDescription = "Обновить",
        tint = Color.White,
    )
}

// Header of the list section with items waiting for the network
val pendingSectionHeader: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(
        "ОЖИДАЮТ СЕТИ",
    )
}

/**
 * Decorative like the option icons, but tinted with SecondaryText instead of migBlue.
 */
val offlineIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.CloudOff,
        contentDescription = null,
        tint = SecondaryText,
    )
}
