/*
 * Holds the app's fixed Russian UI text and a few small composable fragments that screens pass in
 * as ready-made slot arguments. Values with a RowScope receiver match the content slot of
 * Material3 buttons, so they go in Button or TextButton bodies. Values without a receiver fit
 * slots such as text-field labels, placeholders and dialog titles or text. Most entries render a
 * single Text; refreshImage and refreshImageButton add an icon, and surfaceContent wraps
 * surfaceRowContent in a white rounded card with a spinner. Nothing here holds state, so any entry
 * can be composed any number of times and in any order.
 */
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
 * Each entry is a stored lambda rather than a function, so callers pass it by name, for example
 * content = MainActivityLabels.ok, without wrapping it in a new lambda.
 */
object MainActivityLabels {
    /**
     * The RowScope receiver lets this lambda be passed directly as the trailing content of a
     * Material3 Button, which lays its children out in a Row.
     */
    internal val invite: @Composable RowScope.() -> Unit = {
        Text("Пригласить")
    }
    internal val cancel: @Composable RowScope.() -> Unit = {
        Text("Отмена")
    }
    /**
     * Has no receiver, so it suits slots typed () -> Unit, such as a dialog's title or text.
     */
    internal val userNotFound: @Composable () -> Unit = {
        Text("Пользователь не найден")
    }
    internal val ok: @Composable RowScope.() -> Unit = {
        Text("OK")
    }
    internal val appName: @Composable () -> Unit = {
        Text("Bralebex")
    }
    internal val cancelLoading: @Composable RowScope.() -> Unit = {
        Text("Отменить загрузку")
    }
    internal val download: @Composable RowScope.() -> Unit = {
        Text("Скачать")
    }
    internal val later: @Composable RowScope.() -> Unit = {
        Text("Позже")
    }
    internal val install: @Composable RowScope.() -> Unit = {
        Text("Установить")
    }
    /**
     * Shows the same text as later, but it is a separate value, so changing one leaves the other
     * as it is.
     */
    internal val laterUpdate: @Composable RowScope.() -> Unit = {
        Text("Позже")
    }
    internal val updateDownloaded: @Composable () -> Unit = {
        Text("Обновление загружено")
    }
    internal val apkDownloaded: @Composable () -> Unit = {
        Text("APK успешно загружен и проверен. Установить новую версию Bralebex сейчас?")
    }
    internal val phoneOrUsername: @Composable () -> Unit = {
        Text("Телефон или username")
    }
    internal val password: @Composable () -> Unit = {
        Text("Пароль")
    }
    internal val loginBySms: @Composable RowScope.() -> Unit = {
        Text("Войти по SMS-коду")
    }
    internal val createAccount: @Composable RowScope.() -> Unit = {
        Text("Создать аккаунт")
    }
    internal val phone: @Composable () -> Unit = {
        Text("Телефон")
    }
    internal val countryCode: @Composable () -> Unit = {
        Text("+код страны…")
    }
    /**
     * Shows the icon, a 6 dp gap and then the text, left to right in the button's Row. The icon's
     * null content description keeps accessibility services from announcing it, and the text after
     * it names the action.
     */
    internal val refreshImage: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = null
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text("Обновить картинку")
    }
    internal val captchaCode: @Composable () -> Unit = {
        Text("Код с картинки")
    }
    internal val loadCaptcha: @Composable RowScope.() -> Unit = {
        Text("Загрузить CAPTCHA")
    }
    internal val loginWithPassword: @Composable RowScope.() -> Unit = {
        Text("Войти с паролем")
    }
    /**
     * Shows the same text as createAccount.
     */
    internal val createAccountButton: @Composable RowScope.() -> Unit = {
        Text("Создать аккаунт")
    }
    internal val smsCode: @Composable () -> Unit = {
        Text("Код из SMS")
    }
    internal val requestNewCode: @Composable RowScope.() -> Unit = {
        Text("Запросить новый код")
    }
    internal val backToPassword: @Composable RowScope.() -> Unit = {
        Text("Назад к паролю")
    }
    /**
     * Shows the same text as phone. Likewise, countryCodeField, refreshImageButton,
     * captchaCodeField, loadCaptchaButton and smsCodeField repeat earlier entries.
     */
    internal val phoneField: @Composable () -> Unit = {
        Text("Телефон")
    }
    internal val countryCodeField: @Composable () -> Unit = {
        Text("+код страны…")
    }
    internal val refreshImageButton: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = null
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text("Обновить картинку")
    }
    internal val captchaCodeField: @Composable () -> Unit = {
        Text("Код с картинки")
    }
    internal val loadCaptchaButton: @Composable RowScope.() -> Unit = {
        Text("Загрузить CAPTCHA")
    }
    internal val hasAccount: @Composable RowScope.() -> Unit = {
        Text("У меня уже есть аккаунт")
    }
    internal val smsCodeField: @Composable () -> Unit = {
        Text("Код из SMS")
    }
    /**
     * The asterisk marks a required field only visually, and nothing here checks the input.
     */
    internal val nameRequired: @Composable () -> Unit = {
        Text("Имя *")
    }
    internal val surname: @Composable () -> Unit = {
        Text("Фамилия")
    }
    internal val usernameLabel: @Composable () -> Unit = {
        Text("Username")
    }
    internal val skipLater: @Composable () -> Unit = {
        Text("Можно пропустить и задать позже")
    }
    internal val emailLabel: @Composable () -> Unit = {
        Text("E-mail (необязательно)")
    }
    internal val passwordRequired: @Composable () -> Unit = {
        Text("Пароль *")
    }
    internal val repeatPassword: @Composable () -> Unit = {
        Text("Повторите пароль *")
    }
    internal val back: @Composable RowScope.() -> Unit = {
        Text("Назад")
    }
    /**
     * Shows a progress row while a link is being opened: 28 dp padding on every side, a 28 dp
     * spinner with a 3 dp stroke, a 16 dp gap and then the message, all centered vertically.
     */
    internal val surfaceRowContent: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(28.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // No progress value is passed, so the indicator spins indeterminately.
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
     * has finished initializing, so the order in which the two values are declared does not
     * matter. The card color is fixed to white and does not come from the theme.
     */
    internal val surfaceContent: @Composable () -> Unit = {
        Surface(
            shape = RoundedCornerShape(22.dp),
            color = Color.White,
            content = surfaceRowContent
        )
    }
    internal val close: @Composable RowScope.() -> Unit = {
        Text("Закрыть")
    }
    internal val write: @Composable RowScope.() -> Unit = {
        Text("Написать")
    }
    /**
     * Shows the same text as close.
     */
    internal val closeGroupCard: @Composable RowScope.() -> Unit = {
        Text("Закрыть")
    }
}
