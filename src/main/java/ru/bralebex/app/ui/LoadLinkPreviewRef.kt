/*
 * Suspending function object that returns the view model's link preview for a URL, or null.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.LinkPreview

class LoadLinkPreviewRef(private val vm: BralebexVm) : suspend (String) -> LinkPreview? {
    override suspend fun invoke(url: String): LinkPreview? = vm.loadLinkPreview(url)
}
