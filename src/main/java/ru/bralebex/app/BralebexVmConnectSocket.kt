/*
 * Forwards a raw socket payload unchanged to handleSocketEvent.
 */
package ru.bralebex.app

internal suspend fun BralebexVm.runConnectSocketEvent(payload: String) = handleSocketEvent(payload)
