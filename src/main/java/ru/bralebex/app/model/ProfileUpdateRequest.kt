/*
 * Profile edit data where only first_name is required and username and birth_date may be null.
 */
package ru.bralebex.app.model

data class ProfileUpdateRequest(
    val first_name: String,
    val last_name: String = "",
    val patronymic: String = "",
    val username: String? = null,
    val bio: String = "",
    val birth_date: String? = null,
)
