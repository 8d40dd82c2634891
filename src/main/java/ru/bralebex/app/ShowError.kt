/*
 * Shows a message by storing it as the view model's error text.
 */
package ru.bralebex.app

fun BralebexVm.showError(message: String) { error = message }
