/*
 * Supplies the Russian texts and icons that the main screens put into dialogs, buttons, toolbars
 * and list rows, so those screens share one source of strings and icon styling. It uses two
 * shapes. @Composable functions draw their Text wherever they are called. Stored composable
 * lambdas are built once, when the object is first initialized, and can be passed straight into
 * slot parameters. Members with a RowScope receiver can only run inside a row scope, such as a
 * Material3 button's content. Theme colors are read from MaterialTheme each time a body runs, so
 * they follow the current theme.
 */
package ru.bralebex.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import ru.bralebex.app.migBlue

// Composable text labels used by the main screens' dialogs and buttons.
internal object MainScreenLabels {

  // <editor-fold desc="Dialog titles, field labels and button labels">
  @Composable
  fun BlockUserQuestion(): Unit {
    Text("Заблокировать пользователя?")
  }

  @Composable
  fun PersonalMessagesBlockedNotice(): Unit {
    Text("Новые личные сообщения и звонки между вами будут запрещены. Разблокировать пользователя можно в Настройки → Конфиденциальность → Чёрный список.")
  }

  /**
   * This label, BlockInGroupButtonLabel and DeleteButtonLabel use the theme's error color instead
   * of the default content color. That makes these destructive confirm buttons stand apart from
   * the neutral cancel label beside them.
   */
  @Composable
  fun RowScope.BlockButtonLabel(): Unit {
    Text("Заблокировать", color = MaterialTheme.colorScheme.error)
  }

  /**
   * CancelButtonLabel, CancelActionLabel and CancelConfirmLabel each draw the same text on their
   * own, so editing one leaves the other two unchanged.
   */
  @Composable
  fun RowScope.CancelButtonLabel(): Unit {
    Text("Отмена")
  }

  @Composable
  fun AddParticipantsLabel(): Unit {
    Text("Добавить участников")
  }

  @Composable
  fun NameOrUsernameLabel(): Unit {
    Text("Имя или @username")
  }

  @Composable
  fun RowScope.ReadyButtonLabel(): Unit {
    Text("Готово")
  }

  @Composable
  fun NewInviteLinkLabel(): Unit {
    Text("Новая ссылка-приглашение")
  }

  /**
   * The label tells the user that 0 means no expiry, the same zero rule that EntryLimitLabel
   * states. This object only shows that rule and does not enforce it.
   */
  @Composable
  fun ExpirationLabel(): Unit {
    Text("Срок, часов (0 = без срока)")
  }

  @Composable
  fun EntryLimitLabel(): Unit {
    Text("Лимит входов (0 = без лимита)")
  }

  @Composable
  fun RowScope.CreateButtonLabel(): Unit {
    Text("Создать")
  }

  @Composable
  fun RowScope.CancelActionLabel(): Unit {
    Text("Отмена")
  }

  @Composable
  fun BlockReasonLabel(): Unit {
    Text("Причина блокировки (необязательно)")
  }

  @Composable
  fun RowScope.BlockInGroupButtonLabel(): Unit {
    Text("Заблокировать в группе", color = MaterialTheme.colorScheme.error)
  }

  @Composable
  fun RowScope.SaveButtonLabel(): Unit {
    Text("Сохранить")
  }

  @Composable
  fun RowScope.CancelConfirmLabel(): Unit {
    Text("Отмена")
  }

  @Composable
  fun DeleteParticipantQuestion(): Unit {
    Text("Удалить участника?")
  }

  @Composable
  fun RowScope.DeleteButtonLabel(): Unit {
    Text("Удалить", color = MaterialTheme.colorScheme.error)
  }
  // </editor-fold>

    // Holds the composable lambda bodies used by the main screens: the document, download, copy,
    // link, close and delete icons, the texts, and the row-scoped text and button labels.
    val viewerFileIcon: @Composable () -> Unit = { Box(contentAlignment = Alignment.Center) { Icon(Icons.Default.InsertDriveFile, null, Modifier.size(21.dp), Color.White) } }

    /**
     * A non-null content description lets accessibility services announce the icon. Icons given
     * null here, such as the file and link icons, are treated as decorative. The tint is the fixed
     * migBlue, not a theme color.
     */
    val accentDownloadIcon: @Composable () -> Unit = { Icon(Icons.Default.FileDownload, "\u0421\u043a\u0430\u0447\u0430\u0442\u044c", Modifier, migBlue) }

    /**
     * Sized to 18.dp and tinted with SecondaryText, so the copy icon can sit inline next to
     * smaller content.
     */
    val copyLinkIcon: @Composable () -> Unit = { Icon(Icons.Default.ContentCopy, "\u041a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0441\u0441\u044b\u043b\u043a\u0443", Modifier.size(18.dp), SecondaryText) }

    val mediaScreenTitle: @Composable () -> Unit = { Text(text = "\u041c\u0435\u0434\u0438\u0430, \u0444\u0430\u0439\u043b\u044b \u0438 \u0441\u0441\u044b\u043b\u043a\u0438") }

    val mediaScreenCloseIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, "\u0417\u0430\u043a\u0440\u044b\u0442\u044c") }

    val attachmentFileIcon: @Composable () -> Unit = { Icon(Icons.Default.InsertDriveFile, null, Modifier, migBlue) }

    val downloadButtonIcon: @Composable () -> Unit = { Icon(Icons.Default.FileDownload, "\u0421\u043a\u0430\u0447\u0430\u0442\u044c") }

    val linkIcon: @Composable () -> Unit = { Icon(Icons.Default.Link, null, Modifier, migBlue) }

    val jumpToMessageTitle: @Composable () -> Unit = { Text(text = "\u041f\u0435\u0440\u0435\u0439\u0442\u0438 \u043a \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u044e?") }

    val jumpToMessageText: @Composable () -> Unit = { Text(text = "\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0438\u0441\u0445\u043e\u0434\u043d\u043e\u0435 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u044d\u0442\u043e\u0433\u043e \u044d\u043b\u0435\u043c\u0435\u043d\u0442\u0430 \u0432 \u0447\u0430\u0442\u0435.") }

    /**
     * These values are typed as RowScope lambdas so they match a Material3 button's content
     * parameter and can be passed without wrapping. The plain () -> Unit values fit title, text
     * and icon slots instead.
     */
    val jumpToMessageConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(text = "\u041f\u0435\u0440\u0435\u0439\u0442\u0438")
    }

    val jumpToMessageCancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = "\u041e\u0442\u043c\u0435\u043d\u0430")
    }

    val downloadButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = "\u0421\u043a\u0430\u0447\u0430\u0442\u044c")
    }

    /**
     * Both viewer icons use a fixed white tint that ignores the theme, the same as viewerFileIcon.
     */
    val viewerCloseIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, "\u0417\u0430\u043a\u0440\u044b\u0442\u044c", Modifier, Color.White) }

    val viewerDownloadIcon: @Composable () -> Unit = { Icon(Icons.Default.FileDownload, "\u0421\u043a\u0430\u0447\u0430\u0442\u044c", Modifier, Color.White) }

    /**
     * The error tint is read from MaterialTheme when the lambda runs during composition, not when
     * the object is created, so it tracks theme changes.
     */
    val removeDraftAttachmentIcon: @Composable () -> Unit = { Icon(Icons.Default.Delete, "\u0423\u0434\u0430\u043b\u0438\u0442\u044c", Modifier, MaterialTheme.colorScheme.error) }
}
