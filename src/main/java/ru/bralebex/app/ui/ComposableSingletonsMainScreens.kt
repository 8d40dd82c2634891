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
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Composable content lambdas for the section headers, the loading item,
// the empty state, and the menu labels and icons.
object `ComposableSingletons$MainScreensKt` {
    /**
     * Each field is one shared content lambda. The integer is its composition group key, and false
     * marks it untracked, which fits because none of these lambdas capture any state.
     */
    @JvmField
    val `lambda$780979980` = composableLambdaInstance(
        780979980,
        false,
        @Composable { _: LazyItemScope ->
            SectionHeader("Чаты")
        }
    )

    /**
     * Header lambdas take a LazyItemScope only because lazy list items require that receiver; the
     * scope itself is never used.
     */
    @JvmField
    val `lambda$-1844266635` = composableLambdaInstance(
        -1844266635,
        false,
        @Composable { _: LazyItemScope ->
            SectionHeader("Люди")
        }
    )

    @JvmField
    val `lambda$-1559130732` = composableLambdaInstance(
        -1559130732,
        false,
        @Composable { _: LazyItemScope ->
            SectionHeader("Сообщения")
        }
    )

    /**
     * Loading row: 24.dp padding on each side of a 28.dp spinner makes the row about 76.dp tall
     * (24 + 28 + 24).
     */
    @JvmField
    val `lambda$-1273994829` = composableLambdaInstance(
        -1273994829,
        false,
        @Composable { _: LazyItemScope ->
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
    )

    /**
     * Empty-state row: its 40.dp padding is wider than the loading row's, so the message sits at
     * least 40.dp from every edge.
     */
    @JvmField
    val `lambda$756585322` = composableLambdaInstance(
        756585322,
        false,
        @Composable { _: LazyItemScope ->
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(40.dp),
                contentAlignment = Alignment.Center
            ) {
                Text("Ничего не найдено", color = SecondaryText)
            }
        }
    )

    /**
     * Menu lambdas take no parameter, so they fit plain composable slots such as a label or an
     * icon.
     */
    @JvmField
    val `lambda$-675958448` = composableLambdaInstance(
        -675958448,
        false,
        @Composable {
            Text("Открыть без прочтения")
        }
    )

    @JvmField
    val `lambda$507977645` = composableLambdaInstance(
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
    )

    @JvmField
    val `lambda$-1315127431` = composableLambdaInstance(
        -1315127431,
        false,
        @Composable {
            Text("Пометить как непрочитанное")
        }
    )

    @JvmField
    val `lambda$-1718875498` = composableLambdaInstance(
        -1718875498,
        false,
        @Composable {
            Icon(
                imageVector = Icons.Default.MarkEmailUnread,
                contentDescription = null
            )
        }
    )

    @JvmField
    val `lambda$1538975221` = composableLambdaInstance(
        1538975221,
        false,
        @Composable {
            Icon(
                imageVector = Icons.Default.PushPin,
                contentDescription = null
            )
        }
    )

    @JvmField
    val `lambda$905606711` = composableLambdaInstance(
        905606711,
        false,
        @Composable {
            Text("Уведомления")
        }
    )

    @JvmField
    val `lambda$501858644` = composableLambdaInstance(
        501858644,
        false,
        @Composable {
            Icon(
                imageVector = Icons.Default.Notifications,
                contentDescription = null
            )
        }
    )

    @JvmField
    val `lambda$-535257933` = composableLambdaInstance(
        -535257933,
        false,
        @Composable {
            Icon(
                imageVector = Icons.Default.Archive,
                contentDescription = null
            )
        }
    )

    @JvmField
    val `lambda$-630166059` = composableLambdaInstance(
        -630166059,
        false,
        @Composable {
            Text("Очистить историю")
        }
    )

}
