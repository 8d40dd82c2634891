package ru.bralebex.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.MarkEmailUnread
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Composable content lambdas for the section headers, the loading item,
// the empty state, and the menu labels and icons.
internal object MainScreenSlots {
    /**
     * Each field is one shared content lambda. The integer is its composition group key, and false
     * marks it untracked, which fits because none of these lambdas capture any state. The
     * LazyItemScope rows are plain lambdas: a cached lambda with a receiver fails the arity check
     * when it is invoked through composableLambdaInstance.
     */
    @JvmField
    val chatsHeader: @Composable LazyItemScope.() -> Unit = {
        SectionHeader("Чаты")
    }

    /**
     * Header lambdas take a LazyItemScope only because lazy list items require that receiver; the
     * scope itself is never used.
     */
    @JvmField
    val peopleHeader: @Composable LazyItemScope.() -> Unit = {
        SectionHeader("Люди")
    }

    @JvmField
    val messagesHeader: @Composable LazyItemScope.() -> Unit = {
        SectionHeader("Сообщения")
    }

    /**
     * Loading row: 24.dp padding on each side of a 28.dp spinner makes the row about 76.dp tall
     * (24 + 28 + 24).
     */
    @JvmField
    val searchLoadingRow: @Composable LazyItemScope.() -> Unit = {
        Box(
            Modifier
                .fillMaxWidth()
                .padding(24.dp),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(28.dp),
                strokeWidth = 2.dp
            )
        }
    }

    /**
     * Empty-state row: its 40.dp padding is wider than the loading row's, so the message sits at
     * least 40.dp from every edge.
     */
    @JvmField
    val searchEmptyRow: @Composable LazyItemScope.() -> Unit = {
        Box(
            Modifier
                .fillMaxWidth()
                .padding(40.dp),
            contentAlignment = Alignment.Center
        ) {
            Text("Ничего не найдено", color = SecondaryText)
        }
    }

    /**
     * Menu lambdas take no parameter, so they fit plain composable slots such as a label or an
     * icon.
     */
    @JvmField
    val openWithoutReadingLabel: @Composable () -> Unit = composableLambdaInstance(
        -675958448,
        false,
        @Composable {
            Text("Открыть без прочтения")
        }
    ).asSlot()

    @JvmField
    val openWithoutReadingIcon: @Composable () -> Unit = composableLambdaInstance(
        507977645,
        false,
        @Composable {
            // A null contentDescription makes the icon decorative, so screen readers skip it; any
            // spoken label has to come from accompanying text.
            Icon(
                imageVector = Icons.Default.VisibilityOff,
                contentDescription = null
            )
        }
    ).asSlot()

    @JvmField
    val markUnreadLabel: @Composable () -> Unit = composableLambdaInstance(
        -1315127431,
        false,
        @Composable {
            Text("Пометить как непрочитанное")
        }
    ).asSlot()

    @JvmField
    val markUnreadIcon: @Composable () -> Unit = composableLambdaInstance(
        -1718875498,
        false,
        @Composable {
            Icon(
                imageVector = Icons.Default.MarkEmailUnread,
                contentDescription = null
            )
        }
    ).asSlot()

    @JvmField
    val pinChatIcon: @Composable () -> Unit = composableLambdaInstance(
        1538975221,
        false,
        @Composable {
            Icon(
                imageVector = Icons.Default.PushPin,
                contentDescription = null
            )
        }
    ).asSlot()

    @JvmField
    val notificationsLabel: @Composable () -> Unit = composableLambdaInstance(
        905606711,
        false,
        @Composable {
            Text("Уведомления")
        }
    ).asSlot()

    @JvmField
    val notificationsIcon: @Composable () -> Unit = composableLambdaInstance(
        501858644,
        false,
        @Composable {
            Icon(
                imageVector = Icons.Default.Notifications,
                contentDescription = null
            )
        }
    ).asSlot()

    @JvmField
    val archiveIcon: @Composable () -> Unit = composableLambdaInstance(
        -535257933,
        false,
        @Composable {
            Icon(
                imageVector = Icons.Default.Archive,
                contentDescription = null
            )
        }
    ).asSlot()

    @JvmField
    val clearHistoryLabel: @Composable () -> Unit = composableLambdaInstance(
        -630166059,
        false,
        @Composable {
            Text("Очистить историю")
        }
    ).asSlot()

    /**
     * Hands a cached lambda out under the composable function type of its field. A generic cast
     * (not `as` with a function type, whose arity check rejects ComposableLambda for receivers).
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> ComposableLambda.asSlot(): T = this as T
}
