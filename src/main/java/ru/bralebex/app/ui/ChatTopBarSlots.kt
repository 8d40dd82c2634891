/*
 * Holds fixed slot content as top-level values of type @Composable () -> Unit, so each one can be
 * passed to any parameter of that type without building a new lambda where it is used. Because
 * they are vals, every use shares the same lambda instance. The header icons are tinted White, the
 * pinned arrow and the forward row use the package-level SecondaryText color, and the rest keep
 * Material defaults.
 */
package ru.bralebex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Forward
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PermMedia
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Composable content lambdas of the main screens: small icons and labels, plus one
// centered row with a forward icon and a label.

val VideocallIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Videocam,
        contentDescription = "Видеозвонок",
        tint = Color.White
    )
}

/**
 * Tinted White on purpose: the untinted icons below take the content color from the Material
 * component around them instead.
 */
val ChatMenuIcon: @Composable () -> Unit = {
    Icon(Icons.Default.MoreVert, contentDescription = "Меню чата", tint = Color.White)
}

val ProfileText: @Composable () -> Unit = { Text("Профиль") }

/**
 * contentDescription is null here and in the other untinted icons, so accessibility services treat
 * the icon as decorative and the matching Text value carries the meaning.
 */
val InfoIcon: @Composable () -> Unit = { Icon(Icons.Default.Info, contentDescription = null) }

val SearchText: @Composable () -> Unit = { Text("Поиск") }

val SearchIcon: @Composable () -> Unit = { Icon(Icons.Default.Search, contentDescription = null) }

val MediaFilesLinksText: @Composable () -> Unit = { Text("Медиа, файлы и ссылки") }

val PermMediaIcon: @Composable () -> Unit = { Icon(Icons.Default.PermMedia, contentDescription = null) }

val PostponedMessagesText: @Composable () -> Unit = { Text("Отложенные сообщения") }

val ScheduleIcon: @Composable () -> Unit = { Icon(Icons.Default.Schedule, contentDescription = null) }

val PinnedMessagesText: @Composable () -> Unit = { Text("Закреплённые сообщения") }

val PushPinIcon: @Composable () -> Unit = { Icon(Icons.Default.PushPin, contentDescription = null) }

val UpdateText: @Composable () -> Unit = { Text("Обновить") }

val RefreshIcon: @Composable () -> Unit = { Icon(Icons.Default.Refresh, contentDescription = null) }

/**
 * Unlike the decorative icons, this arrow has its own description, so a screen reader can announce
 * the action.
 */
val OpenPinnedIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.KeyboardArrowRight,
        contentDescription = "Открыть закреплённые",
        tint = SecondaryText
    )
}

/**
 * fillMaxSize lets the row take all the space its parent gives it, and the two center settings
 * keep the icon and label grouped in the middle of that space.
 */
val ForwardRow: @Composable () -> Unit = {
    Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.AutoMirrored.Filled.Forward, contentDescription = null, tint = SecondaryText)
        // Keeps an 8 dp gap so the icon and label do not touch.
        Spacer(Modifier.width(8.dp))
        // Uses the same SecondaryText color as the icon, and sets 17 sp SemiBold explicitly
        // instead of relying on the default text style.
        Text("Переслать", color = SecondaryText, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
    }
}
