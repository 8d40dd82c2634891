package ru.bralebex.app

import androidx.compose.runtime.MutableState

/** Puts a received code into the field and submits it, unless it is blank or the model is busy. */
internal class SmsCodeReceivedHandler(
  private val vm: BralebexVm,
  private val codeState: MutableState<String>,
) : suspend (String) -> Unit {
  override suspend fun invoke(code: String) {
    // Codes arriving while busy are dropped, not queued. The field keeps its text.
    if (code.isNotBlank() && !vm.busy) {
      codeState.value = code
      vm.verifySms(code)
    }
  }
}
