/*
 * Shows a link's text as a composable, cut to two lines with an ellipsis when it is longer.
 */
package ru.bralebex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import ru.bralebex.app.migBlue

internal class LinkTextContent(
    private val link: String
) {
    @Composable
    operator fun invoke() = Text(link, color = migBlue, overflow = TextOverflow.Ellipsis, maxLines = 2)
}
