package ru.bralebex.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.lazy.LazyItemScope
import ru.bralebex.app.BralebexVm

internal class OpenLinkAction(
    private val vm: BralebexVm,
    private val itemScope: LazyItemScope,
    private val context: Context,
) : (String) -> Unit {
    override fun invoke(link: String) {
        // App links are handled in-app; other links open through ACTION_VIEW.
        if (isBralebexAppLink(link)) vm.openAppLink(link)
        else runCatching {
            // Errors, e.g. no app handling the URI, are caught and ignored.
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(link)),
            )
        }
    }
}
