/*
 * Mirrors a collected call-state flow into the view model by storing each emitted value in
 * callState.
 */
package ru.bralebex.app

import kotlinx.coroutines.flow.FlowCollector
import ru.bralebex.app.data.BralebexCallState

internal class CallStateCollector(private val vm: BralebexVm) : FlowCollector<BralebexCallState> {
    override suspend fun emit(value: BralebexCallState) {
        vm.callState = value
    }
}
