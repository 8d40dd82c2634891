package ru.bralebex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.text.style.TextOverflow

import ru.bralebex.app.model.Chat

internal class ChatScreenChatTitle(
    private val destination: Chat,
) : Function2<Composer, Int, Unit> {
    /**
     * Draws the chat name on one line with an ellipsis, and falls back to a fixed label when name
     * is null.
     */
    public override operator fun invoke(`$composer`: Composer, `$changed`: Int) {
        sourceInformation(`$composer`, "C2655@125735L79:MainScreens.kt#kvgbky")
        // Mask 3 covers the two lowest bits. A value of 2 means unchanged and not forced, so the
        // body is skipped.
        if (`$composer`.shouldExecute(`$changed` and 3 != 2, `$changed` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    139563519,
                    `$changed`,
                    -1,
                    "ru.bralebex.app.ui.ChatScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainScreens.kt:2655)",
                )
            }
            val title: @Composable () -> Unit = {
                Text(
                    text = destination.name ?: "Чат",
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            // Runs the composable content with the caller's composer.
            @Suppress("UNCHECKED_CAST")
            val runTitle = title as (Composer, Int) -> Unit
            // Passing 0 gives the title no change information.
            runTitle(`$composer`, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Nothing changed, so the previously composed title is kept.
            `$composer`.skipToGroupEnd()
        }
    }
}
