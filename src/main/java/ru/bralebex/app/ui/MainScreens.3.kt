package ru.bralebex.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ru.bralebex.app.migBlue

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
