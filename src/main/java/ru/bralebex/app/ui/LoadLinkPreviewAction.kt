/*
 * Wraps the suspending vm.loadLinkPreview as a suspend function object. It must be called from a
 * coroutine, and a null preview comes straight from the view model.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.LinkPreview

internal class LoadLinkPreviewAction(private val vm: BralebexVm) : suspend (String) -> LinkPreview? {
    override suspend fun invoke(url: String) = vm.loadLinkPreview(url)
}
