/*
 * Pairs a verification id with a code, both required strings.
 */
package ru.bralebex.app.model

data class SmsLoginVerifyRequest(val verification_id: String, val code: String)
