/*
 * Drives the sign-in screens against the test server: a password sign-in that first shows the
 * server's refusal, an SMS sign-in whose code arrives as an SMS broadcast, and registration.
 * Success is read from the activity's BralebexVm. The captcha answer and the SMS code are fetched
 * from server rather than read off the screen.
 */
package ru.bralebex.app

import android.content.Intent
import android.provider.Telephony
import androidx.lifecycle.ViewModelProvider
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class AuthTest : AppTest() {
    /**
     * A ViewModelProvider keyed by the activity returns the same BralebexVm that its screens use,
     * on every call.
     */
    private fun vm() = onActivity { ViewModelProvider(it)[BralebexVm::class.java] }

    /**
     * Waits for the screen to have fetched a captcha, then asks server for the answer to that
     * captcha's id.
     */
    private fun captchaAnswer(): String {
        waitUntil { vm().captcha != null }
        return server.captchaAnswer(vm().captcha!!.captcha_id)!!
    }

    @Test
    fun passwordSignInShowsTheServersRefusalThenSignsIn() {
        server.addUser("+79990001122", "secret-pass", "Анна", username = "anna")
        launch()
        type("Телефон или username", "anna")
        type("Пароль", "wrong")
        click("Войти")
        assertShown("Неверный логин или пароль")
        click("OK")
        type("Пароль", "secret-pass")
        click("Войти")
        waitUntil { vm().signedIn }
        assertGone("Телефон или username")
    }

    @Test
    fun smsSignInTakesTheCodeFromAnIncomingSms() {
        server.addUser("+79990001122", "secret-pass", "Анна")
        launch()
        click("Войти по SMS-коду")
        waitUntil { vm().captcha != null }
        val firstId = vm().captcha!!.captcha_id
        click("Обновить картинку")
        // The refreshed captcha must carry a new id, and the answer typed later is looked up for
        // that new one.
        waitUntil { vm().captcha?.captcha_id != firstId }
        assertNotEquals(firstId, vm().captcha!!.captcha_id)
        type("Телефон", "+7 999 000-11-22")
        type("Код с картинки", captchaAnswer())
        click("Получить код")
        assertShown("Код из SMS")
        val code = server.lastSmsCode("+79990001122")!!
        // The sender is not the account's phone, so the code can only come from the message text.
        context.sendBroadcast(smsIntent("+79001234567", "Bralebex: ваш код $code"))
        waitUntil { vm().signedIn }
        assertEquals("+79990001122", vm().currentUser?.phone)
    }

    @Test
    fun registrationAsksForTheNameThenSignsTheNewUserIn() {
        launch()
        click("Создать аккаунт")
        type("Телефон", "+79995550011")
        type("Код с картинки", captchaAnswer())
        click("Получить код")
        assertShown("Код из SMS")
        type("Код из SMS", server.lastSmsCode("+79995550011")!!)
        click("Подтвердить")
        assertShown("Имя *")
        type("Пароль *", "new-pass-1")
        type("Повторите пароль *", "new-pass-1")
        click("Зарегистрироваться")
        // Both passwords match, so this refusal comes from the empty name field.
        assertShown("Укажите имя")
        click("OK")
        type("Имя *", "Борис")
        click("Зарегистрироваться")
        waitUntil { vm().signedIn }
        assertEquals("Борис", vm().currentUser?.first_name)
        assertEquals(vm().currentUser?.id, server.userIdByPhone("+79995550011"))
    }

    /** An SMS as the modem delivers it: one 3GPP SMS-DELIVER PDU with UCS-2 text. */
    private fun smsIntent(from: String, text: String): Intent {
        val pdu = ByteArrayOutputStream().apply {
            write(0x00)
            write(0x04)
            val digits = from.removePrefix("+")
            // This length counts digits, not bytes: 11 for the sender used here.
            write(digits.length)
            write(0x91)
            (if (digits.length % 2 == 1) digits + "F" else digits).chunked(2).forEach { write(Integer.parseInt("${it[1]}${it[0]}", 16)) }
            write(0x00)
            write(0x08)
            write(byteArrayOf(0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x00))
            // UTF-16BE gives two bytes per character of this text, and the single length byte
            // written before the body counts those bytes.
            val body = text.toByteArray(Charsets.UTF_16BE)
            write(body.size)
            write(body)
        }.toByteArray()
        return Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
            .putExtra("pdus", arrayOf<Any>(pdu))
            .putExtra("format", "3gpp")
    }
}
