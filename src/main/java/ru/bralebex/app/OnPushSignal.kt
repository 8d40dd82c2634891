/*
 * Hands a push signal to the view model's handlePushSignal.
 */
package ru.bralebex.app

import ru.bralebex.app.data.PushSignal

fun BralebexVm.onPushSignal(signal: PushSignal) = handlePushSignal(signal)
