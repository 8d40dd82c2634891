package ru.bralebex.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Composable text labels used by the main screens' dialogs and buttons.
internal object ComposableSingletonsMainScreensKt {

  // <editor-fold desc="Dialog titles, field labels and button labels">
  @Composable
  fun BlockUserQuestion(): Unit {
    Text("Заблокировать пользователя?")
  }

  @Composable
  fun PersonalMessagesBlockedNotice(): Unit {
    // This text names a settings path, so it must change if that menu is renamed.
    Text("Новые личные сообщения и звонки между вами будут запрещены. Разблокировать пользователя можно в Настройки → Конфиденциальность → Чёрный список.")
  }

  /**
   * The RowScope receiver means this label can only be called inside a Row-scoped content lambda,
   * such as a Material button's content.
   */
  @Composable
  fun RowScope.BlockButtonLabel(): Unit {
    // The error colour marks this as the destructive choice next to the neutral cancel label.
    Text("Заблокировать", color = MaterialTheme.colorScheme.error)
  }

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

  @Composable
  fun ExpirationLabel(): Unit {
    // The label tells users that 0 means no expiry, so whatever reads this field must treat 0 that
    // way.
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
}
