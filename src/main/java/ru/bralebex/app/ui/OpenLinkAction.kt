/*
 * Opens a link with an ACTION_VIEW intent. Any failure from startActivity, such as no app handling
 * the link, is caught and dropped.
 */
package ru.bralebex.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.lazy.LazyItemScope

internal class OpenLinkAction(
    private val scope: LazyItemScope,
    private val context: Context,
    private val link: String
) : () -> Unit {
    override fun invoke() {
        runCatching {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        }
    }
}
