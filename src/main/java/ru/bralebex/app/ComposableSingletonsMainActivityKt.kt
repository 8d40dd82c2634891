package ru.bralebex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Each slot lambda is held as a property, so every composition gets the same instance; none
 * captures state, which lets Compose treat them as unchanged between recompositions.
 */
object ComposableSingletonsMainActivityKt {
    /**
     * The RowScope receiver lets this fit a content slot typed RowScope.() -> Unit; the
     * receiverless ones fit plain () -> Unit slots.
     */
    internal val invite: @Composable RowScope.() -> Unit = ComposableSingletonClass@{
        Text("Пригласить")
    }
    internal val cancel: @Composable RowScope.() -> Unit = ComposableSingletonClass@{
        Text("Отмена")
    }
    internal val userNotFound: @Composable () -> Unit = ComposableSingletonClass@{
        Text("Пользователь не найден")
    }
    internal val ok: @Composable RowScope.() -> Unit = ComposableSingletonClass@{
        Text("OK")
    }
    internal val appName: @Composable () -> Unit = ComposableSingletonClass@{
        Text("Bralebex")
    }
    internal val cancelLoading: @Composable RowScope.() -> Unit = ComposableSingletonClass@{
        Text("Отменить загрузку")
    }
    internal val download: @Composable RowScope.() -> Unit = ComposableSingletonClass@{
        Text("Скачать")
    }
    internal val later: @Composable RowScope.() -> Unit = ComposableSingletonClass@{
        Text("Позже")
    }
    internal val install: @Composable RowScope.() -> Unit = ComposableSingletonClass@{
        Text("Установить")
    }
    /**
     * Separate instance from later with the same text, so editing one label never changes the
     * other.
     */
    internal val laterUpdate: @Composable RowScope.() -> Unit = ComposableSingletonClass@{
        Text("Позже")
    }
    internal val updateDownloaded: @Composable () -> Unit = ComposableSingletonClass@{
        Text("Обновление загружено")
    }
    internal val apkDownloaded: @Composable () -> Unit = ComposableSingletonClass@{
        Text("APK успешно загружен и проверен. Установить новую версию Bralebex сейчас?")
    }
    internal val phoneOrUsername: @Composable () -> Unit = ComposableSingletonClass@{
        Text("Телефон или username")
    }
    internal val password: @Composable () -> Unit = ComposableSingletonClass@{
        Text("Пароль")
    }
    internal val loginBySms: @Composable RowScope.() -> Unit = ComposableSingletonClass@{
        Text("Войти по SMS-коду")
    }
    internal val createAccount: @Composable RowScope.() -> Unit = ComposableSingletonClass@{
        Text("Создать аккаунт")
    }
    internal val phone: @Composable () -> Unit = ComposableSingletonClass@{
        Text("Телефон")
    }
    internal val countryCode: @Composable () -> Unit = ComposableSingletonClass@{
        Text("+код страны…")
    }
    /**
     * The icon has no content description because the text beside it already names the action, so
     * screen readers announce it once.
     */
    internal val refreshImage: @Composable RowScope.() -> Unit = ComposableSingletonClass@{
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = null
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text("Обновить картинку")
    }
    internal val captchaCode: @Composable () -> Unit = ComposableSingletonClass@{
        Text("Код с картинки")
    }
    internal val loadCaptcha: @Composable RowScope.() -> Unit = ComposableSingletonClass@{
        Text("Загрузить CAPTCHA")
    }
    internal val loginWithPassword: @Composable RowScope.() -> Unit = ComposableSingletonClass@{
        Text("Войти с паролем")
    }
    /**
     * Same text as createAccount but a distinct instance; the same applies to the other repeated
     * labels below.
     */
    internal val createAccountButton: @Composable RowScope.() -> Unit = ComposableSingletonClass@{
        Text("Создать аккаунт")
    }
    internal val smsCode: @Composable () -> Unit = ComposableSingletonClass@{
        Text("Код из SMS")
    }
    internal val requestNewCode: @Composable RowScope.() -> Unit = ComposableSingletonClass@{
        Text("Запросить новый код")
    }
    internal val backToPassword: @Composable RowScope.() -> Unit = ComposableSingletonClass@{
        Text("Назад к паролю")
    }
    internal val phoneField: @Composable () -> Unit = ComposableSingletonClass@{
        Text("Телефон")
    }
    internal val countryCodeField: @Composable () -> Unit = ComposableSingletonClass@{
        Text("+код страны…")
    }
    /**
     * Identical to refreshImage; both must be edited for the labels to stay in step.
     */
    internal val refreshImageButton: @Composable RowScope.() -> Unit = ComposableSingletonClass@{
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = null
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text("Обновить картинку")
    }
    internal val captchaCodeField: @Composable () -> Unit = ComposableSingletonClass@{
        Text("Код с картинки")
    }
    internal val loadCaptchaButton: @Composable RowScope.() -> Unit = ComposableSingletonClass@{
        Text("Загрузить CAPTCHA")
    }
    internal val hasAccount: @Composable RowScope.() -> Unit = ComposableSingletonClass@{
        Text("У меня уже есть аккаунт")
    }
    internal val smsCodeField: @Composable () -> Unit = ComposableSingletonClass@{
        Text("Код из SMS")
    }
    internal val nameRequired: @Composable () -> Unit = ComposableSingletonClass@{
        Text("Имя *")
    }
    internal val surname: @Composable () -> Unit = ComposableSingletonClass@{
        Text("Фамилия")
    }
    internal val usernameLabel: @Composable () -> Unit = ComposableSingletonClass@{
        Text("Username")
    }
    internal val skipLater: @Composable () -> Unit = ComposableSingletonClass@{
        Text("Можно пропустить и задать позже")
    }
    internal val emailLabel: @Composable () -> Unit = ComposableSingletonClass@{
        Text("E-mail (необязательно)")
    }
    internal val passwordRequired: @Composable () -> Unit = ComposableSingletonClass@{
        Text("Пароль *")
    }
    internal val repeatPassword: @Composable () -> Unit = ComposableSingletonClass@{
        Text("Повторите пароль *")
    }
    internal val back: @Composable RowScope.() -> Unit = ComposableSingletonClass@{
        Text("Назад")
    }
    internal val surfaceRowContent: @Composable () -> Unit = ComposableSingletonClass@{
        Row(
            modifier = Modifier.padding(28.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // No progress value is passed, so the indicator spins indefinitely rather than showing
            // a fraction.
            CircularProgressIndicator(
                modifier = Modifier.size(28.dp),
                strokeWidth = 3.dp
            )
            Spacer(modifier = Modifier.width(16.dp))
            Text("Открываем ссылку Bralebex…")
        }
    }
    /**
     * surfaceRowContent is read only when this lambda runs during composition, after the object
     * has finished initialising, so the two properties can be declared in either order.
     */
    internal val surfaceContent: @Composable () -> Unit = ComposableSingletonClass@{
        // The colour is fixed white rather than taken from the theme, so this card looks the same
        // in light and dark themes.
        Surface(
            shape = RoundedCornerShape(22.dp),
            color = Color.White,
            content = surfaceRowContent
        )
    }
    internal val close: @Composable RowScope.() -> Unit = ComposableSingletonClass@{
        Text("Закрыть")
    }
    internal val write: @Composable RowScope.() -> Unit = ComposableSingletonClass@{
        Text("Написать")
    }
    /**
     * Same text as close but a distinct instance, so the two close buttons can diverge without
     * affecting each other.
     */
    internal val close2: @Composable RowScope.() -> Unit = ComposableSingletonClass@{
        Text("Закрыть")
    }
}
