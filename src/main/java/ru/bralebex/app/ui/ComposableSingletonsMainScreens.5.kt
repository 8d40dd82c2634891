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

internal val `lambda$540979140`: @Composable () -> Unit = {
    Text("Отчество")
}

internal val `lambda$-727690939`: @Composable () -> Unit = {
    Text("Username")
}

internal val `lambda$775828628`: @Composable () -> Unit = {
    Text("@")
}

internal val `lambda$-1996361018`: @Composable () -> Unit = {
    Text("О себе")
}

internal val `lambda$1029936199`: @Composable () -> Unit = {
    Text("Дата рождения")
}

/**
 * Hint for year-month-day order with hyphens, e.g. 1990-05-17.
 */
internal val `lambda$1678916308`: @Composable () -> Unit = {
    Text("Формат: ГГГГ-ММ-ДД")
}

/**
 * The RowScope receiver means this can only fill a content slot that lays children out in a Row,
 * such as a button's.
 */
internal val `lambda$1443916470`: @Composable RowScope.() -> Unit = {
    Text("Отмена")
}

internal val `lambda$514152592`: @Composable () -> Unit = {
    Text("Новый номер")
}

/**
 * Sample number showing the expected form: a leading plus and digits with no spaces.
 */
internal val `lambda$-1661763729`: @Composable () -> Unit = {
    Text("+77011234567")
}

internal val `lambda$1754280327`: @Composable () -> Unit = {
    Text("Текущий пароль")
}

internal val `lambda$1319136404`: @Composable () -> Unit = {
    Text("Нужен для защиты смены номера")
}

internal val `lambda$-744307879`: @Composable () -> Unit = {
    Text("Код из SMS")
}

internal val `lambda$-1375205857`: @Composable RowScope.() -> Unit = {
    Text("Отмена")
}

/**
 * The AutoMirrored icon flips in right-to-left layouts. The content description is what screen
 * readers announce.
 */
internal val `lambda$2115226513`: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
}

internal val `lambda$-876108176`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.ContentCopy, contentDescription = "Копировать")
}

internal val `lambda$1201351489`: @Composable RowScope.() -> Unit = {
    Text("Создать")
}

internal val `lambda$-1194663294`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.ContentCopy, contentDescription = "Копировать")
}

/**
 * Setting color here overrides the button's content color, so the label shows in the theme's error
 * color.
 */
internal val `lambda$-244041668`: @Composable RowScope.() -> Unit = {
    Text(text = "Отозвать", color = MaterialTheme.colorScheme.error)
}

internal val `lambda$-2139723953`: @Composable RowScope.() -> Unit = {
    Text("Разбанить")
}

/**
 * The LazyItemScope receiver limits this to item content inside a lazy list.
 */
internal val `lambda$-201312094`: @Composable LazyItemScope.() -> Unit = {
    Text(
        "Участники",
        modifier = Modifier.padding(horizontal = 4.dp),
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
    )
}
