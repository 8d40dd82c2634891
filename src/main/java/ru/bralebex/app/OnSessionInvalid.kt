/*
 * Passes a session-invalid reason straight to the view model's invalidateSession.
 */
package ru.bralebex.app

fun BralebexVm.onSessionInvalid(reason: String) = invalidateSession(reason)
