/*
 * Sends the logout request and returns the API result, or Unit when the request throws, so logout
 * failures never surface.
 */
package ru.bralebex.app

import java.util.concurrent.CancellationException

internal suspend fun BralebexVm.logoutRequest(): Any? =
    try {
        factory.api.logout()
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (_: Exception) {
        // Ошибки запроса выхода игнорируются.
        Unit
    }
