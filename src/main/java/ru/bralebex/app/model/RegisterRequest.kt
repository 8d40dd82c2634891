/*
 * Pairs a phone number with a captcha id and its answer.
 */
package ru.bralebex.app.model

data class RegisterRequest(
    val phone: String,
    val captcha_id: String,
    val captcha_answer: String
)
