/*
 * Every field is optional or defaulted, so one reply can describe either a pending registration or
 * a signed-in session.
 */
package ru.bralebex.app.model

data class RegisterVerifyResponse(
    val verified: Boolean = false,
    val registration_pending: Boolean = false,
    val verification_id: String? = null,
    val phone: String? = null,
    val expires_in: Int? = null,
    val token: String? = null,
    val access_token: String? = null,
    val refresh_token: String? = null,
    val session_id: String? = null,
    val user: User? = null,
    val created: Boolean? = null,
    val existing_user: Boolean? = null
) {
    /**
     * Copies only the token, session and user fields into a LoginResponse and drops the
     * verification state.
     */
    fun asLoginResponse(): LoginResponse = LoginResponse(
        token = token,
        access_token = access_token,
        refresh_token = refresh_token,
        session_id = session_id,
        user = user
    )
}
