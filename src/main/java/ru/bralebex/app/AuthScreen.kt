/*
 * The sign-in and registration steps that AuthFlow switches between.
 */
package ru.bralebex.app

enum class AuthScreen {
    PASSWORD, SMS_PHONE, SMS_CODE, REGISTER_PHONE, REGISTER_CODE, REGISTER_PROFILE
}
