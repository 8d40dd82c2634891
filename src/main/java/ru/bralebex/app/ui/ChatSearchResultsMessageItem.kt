/*
 * Renders one message search result as a SearchMessageRow. A click passes that message to
 * vm.openSearchMessage.
 */
package ru.bralebex.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.SearchMessage

internal class ChatSearchResultsMessageItem(
    private val items: List<SearchMessage>,
    private val vm: BralebexVm
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val message = items[index]
        // Keyed on vm and the message, so the row keeps one click lambda until either one changes.
        val openMessage: () -> Unit = remember(vm, message) { { vm.openSearchMessage(message) } }
        SearchMessageRow(message, openMessage)
    }
}
