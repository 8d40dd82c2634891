/*
 * Only expires_in has a default (300), so captcha_id and image must always be supplied.
 */
package ru.bralebex.app.model

data class CaptchaResponse(
    val captcha_id: String,
    val image: String,
    val expires_in: Int = 300
)
