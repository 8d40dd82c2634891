/*
 * Holds the fixed texts and icons of the settings screens as composable lambdas stored in vals of
 * one object, so each lambda is built once and callers pass the same instance on every
 * recomposition. The receiver type of each val decides where it fits: RowScope vals go into
 * button-style content slots, the ColumnScope val into column content, and plain ones into title,
 * text, icon or trailing slots. No lambda reads caller state. The only outside inputs are the
 * theme's error color and shared palette values such as SettingsInk and SettingsMuted. The
 * wallpaper check mark takes 28 dp per side: 4 dp of padding around a 20 dp icon.
 */
package ru.bralebex.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shared, capture-free composable lambdas used by the settings screens.
 */
internal object SettingsScreenSlots {

    // Back arrow in the top bar
    internal val settingsBackIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "\u041d\u0430\u0437\u0430\u0434")
    }

    /**
     * The RowScope receiver matches the content parameter of Material3 Button and TextButton, so
     * this val can be passed there directly without wrapping it in a new lambda.
     */
    internal val noticeConfirmLabel: @Composable RowScope.() -> Unit = {
        Text("\u041f\u043e\u043d\u044f\u0442\u043d\u043e")
    }

    // Notice for settings that are not functional yet
    internal val notReadyNoticeText: @Composable () -> Unit = {
        Text("\u041f\u0443\u043d\u043a\u0442 \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d \u0432 \u0438\u043d\u0442\u0435\u0440\u0444\u0435\u0439\u0441 Bralebex. \u0415\u0433\u043e \u0440\u0430\u0431\u043e\u0442\u0430 \u0431\u0443\u0434\u0435\u0442 \u0440\u0435\u0430\u043b\u0438\u0437\u043e\u0432\u0430\u043d\u0430 \u0432 \u0441\u043b\u0435\u0434\u0443\u044e\u0449\u0438\u0445 \u0432\u0435\u0440\u0441\u0438\u044f\u0445. \u041f\u043e\u043a\u0430 \u044d\u0442\u0430 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430 \u043d\u0435 \u0432\u043b\u0438\u044f\u0435\u0442 \u043d\u0430 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435.")
    }

    /**
     * The confirm and cancel labels are separate vals. The cancel text below is the same as the
     * other cancel labels in this object, but editing one of them does not change the others.
     */
    internal val clearCacheConfirmLabel: @Composable RowScope.() -> Unit = {
        Text("\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c")
    }

    internal val clearCacheCancelLabel: @Composable RowScope.() -> Unit = {
        Text("\u041e\u0442\u043c\u0435\u043d\u0430")
    }

    /**
     * No color is set, so the text takes whatever content color the enclosing button provides,
     * like the other plain RowScope labels.
     */
    internal val chatSettingsDoneLabel: @Composable RowScope.() -> Unit = {
        Text("\u0413\u043e\u0442\u043e\u0432\u043e")
    }

    // Check mark shown on the selected item
    internal val selectedWallpaperCheck: @Composable () -> Unit = {
        Icon(
            Icons.Default.Check,
            contentDescription = "\u0412\u044b\u0431\u0440\u0430\u043d\u043e",
            modifier = Modifier.padding(4.dp).size(20.dp),
            tint = Color.White
        )
    }

    // Sample chat bubbles for the appearance preview
    internal val previewIncomingText: @Composable () -> Unit = {
        Text(
            "\u0414\u043e\u0431\u0440\u043e\u0435 \u0443\u0442\u0440\u043e! \ud83d\udc4b",
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp),
            color = SettingsInk,
            fontSize = 15.sp
        )
    }

    /**
     * Uses the same padding and 15 sp size as previewIncomingText, so both preview bubbles measure
     * alike for equal text. Any visual difference between incoming and outgoing must come from the
     * container the caller draws around it.
     */
    internal val previewOutgoingText: @Composable () -> Unit = {
        Text(
            "\u041f\u0440\u0438\u0432\u0435\u0442! \ud83d\ude0a",
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp),
            color = SettingsInk,
            fontSize = 15.sp
        )
    }

    /**
     * This val is only a label and triggers nothing itself; the action belongs to the onClick of
     * the button it is placed in.
     */
    internal val endOtherSessionsButtonLabel: @Composable RowScope.() -> Unit = {
        Text("\u0417\u0430\u0432\u0435\u0440\u0448\u0438\u0442\u044c \u0432\u0441\u0435 \u043a\u0440\u043e\u043c\u0435 \u0442\u0435\u043a\u0443\u0449\u0435\u0439")
    }

    /**
     * Default text styling, so it inherits the enclosing button's content color.
     */
    internal val reloadSessionsLabel: @Composable RowScope.() -> Unit = {
        Text("\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c \u0441\u043f\u0438\u0441\u043e\u043a")
    }

    /**
     * A plain () -> Unit with no receiver suits dialog slots such as the title and text parameters
     * of AlertDialog.
     */
    internal val endSessionTitle: @Composable () -> Unit = {
        Text("\u0417\u0430\u0432\u0435\u0440\u0448\u0438\u0442\u044c \u0441\u0435\u0441\u0441\u0438\u044e?")
    }

    /**
     * Reads MaterialTheme.colorScheme.error during composition, so this label follows the active
     * theme instead of using a fixed color. Setting the color here overrides the content color the
     * button would otherwise supply.
     */
    internal val endSessionConfirmLabel: @Composable RowScope.() -> Unit = {
        Text("\u0417\u0430\u0432\u0435\u0440\u0448\u0438\u0442\u044c", color = MaterialTheme.colorScheme.error)
    }

    internal val endSessionCancelLabel: @Composable RowScope.() -> Unit = {
        Text("\u041e\u0442\u043c\u0435\u043d\u0430")
    }

    /**
     * Same text and error color as endSessionConfirmLabel but a distinct instance, so the two
     * dialogs can diverge by editing only one val.
     */
    internal val endCurrentSessionConfirmLabel: @Composable RowScope.() -> Unit = {
        Text("\u0417\u0430\u0432\u0435\u0440\u0448\u0438\u0442\u044c", color = MaterialTheme.colorScheme.error)
    }

    /**
     * Identical to the other cancel labels; each dialog keeps its own val.
     */
    internal val endCurrentSessionCancelLabel: @Composable RowScope.() -> Unit = {
        Text("\u041e\u0442\u043c\u0435\u043d\u0430")
    }

    /**
     * The title and the body of this dialog are split into two vals so that each can fill its own
     * dialog slot.
     */
    internal val endOtherSessionsTitle: @Composable () -> Unit = {
        Text("\u0417\u0430\u0432\u0435\u0440\u0448\u0438\u0442\u044c \u043e\u0441\u0442\u0430\u043b\u044c\u043d\u044b\u0435 \u0441\u0435\u0441\u0441\u0438\u0438?")
    }

    internal val endOtherSessionsText: @Composable () -> Unit = {
        Text("\u0412\u0441\u0435 \u0434\u0440\u0443\u0433\u0438\u0435 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430 \u0438 \u0431\u0440\u0430\u0443\u0437\u0435\u0440\u044b \u0431\u0443\u0434\u0443\u0442 \u043e\u0442\u043a\u043b\u044e\u0447\u0435\u043d\u044b. \u0422\u0435\u043a\u0443\u0449\u0430\u044f \u0441\u0435\u0441\u0441\u0438\u044f \u043e\u0441\u0442\u0430\u043d\u0435\u0442\u0441\u044f \u0430\u043a\u0442\u0438\u0432\u043d\u043e\u0439.")
    }

    /**
     * Unlike endSessionConfirmLabel, this label sets no error color, so it takes the enclosing
     * button's content color.
     */
    internal val endOtherSessionsConfirmLabel: @Composable RowScope.() -> Unit = {
        Text("\u0417\u0430\u0432\u0435\u0440\u0448\u0438\u0442\u044c")
    }

    internal val endOtherSessionsCancelLabel: @Composable RowScope.() -> Unit = {
        Text("\u041e\u0442\u043c\u0435\u043d\u0430")
    }

    /**
     * Button-slot label with default text styling.
     */
    internal val unblockLabel: @Composable RowScope.() -> Unit = {
        Text("\u0420\u0430\u0437\u0431\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u0430\u0442\u044c")
    }

    // Two-factor authentication placeholder row
    internal val twoFactorTitle: @Composable () -> Unit = {
        Text(
            "\u0414\u0432\u0443\u0445\u044d\u0442\u0430\u043f\u043d\u0430\u044f \u0430\u0443\u0442\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0446\u0438\u044f",
            color = SettingsInk,
            fontSize = 16.sp
        )
    }

    /**
     * The muted 13 sp text under the 16 sp SettingsInk title gives the 2FA row its two-level text
     * hierarchy.
     */
    internal val twoFactorSubtitle: @Composable () -> Unit = {
        Text(
            "\u041a\u043b\u0438\u0435\u043d\u0442 \u043f\u043e\u0434\u0433\u043e\u0442\u043e\u0432\u043b\u0435\u043d. \u0412\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u0441\u0442\u0430\u043d\u0435\u0442 \u0434\u043e\u0441\u0442\u0443\u043f\u043d\u043e \u043f\u043e\u0441\u043b\u0435 \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0438\u044f 2FA API \u043d\u0430 \u0441\u0435\u0440\u0432\u0435\u0440\u0435.",
            color = SettingsMuted,
            fontSize = 13.sp
        )
    }

    /**
     * The tint is a fixed color literal rather than a theme color, so it stays the same under any
     * MaterialTheme. A null contentDescription leaves the icon out of accessibility reading.
     */
    internal val twoFactorIcon: @Composable () -> Unit = {
        Icon(Icons.Default.VerifiedUser, contentDescription = null, tint = Color(0xFF5664D8))
    }

    /**
     * Shares the muted color and 13 sp size with twoFactorSubtitle, so the trailing text reads as
     * secondary to the title.
     */
    internal val twoFactorTrailingText: @Composable () -> Unit = {
        Text("\u0421\u043a\u043e\u0440\u043e", color = SettingsMuted, fontSize = 13.sp)
    }

    // Card describing the upcoming 2FA setup
    internal val twoFactorSetupCard: @Composable ColumnScope.() -> Unit = {
        SettingsGroupTitle("\u041f\u043e\u0434\u0433\u043e\u0442\u043e\u0432\u043a\u0430 2FA")
        Text(
            "\u0418\u043d\u0442\u0435\u0440\u0444\u0435\u0439\u0441 \u0431\u0435\u0437\u043e\u043f\u0430\u0441\u043d\u043e\u0441\u0442\u0438 \u0432\u044b\u0434\u0435\u043b\u0435\u043d \u0432 \u043e\u0442\u0434\u0435\u043b\u044c\u043d\u044b\u0439 \u0440\u0430\u0437\u0434\u0435\u043b. \u0421\u043b\u0435\u0434\u0443\u044e\u0449\u0438\u0439 \u0441\u0435\u0440\u0432\u0435\u0440\u043d\u044b\u0439 \u044d\u0442\u0430\u043f \u0441\u043c\u043e\u0436\u0435\u0442 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u043f\u0430\u0440\u043e\u043b\u044c \u0432\u0442\u043e\u0440\u043e\u0433\u043e \u0444\u0430\u043a\u0442\u043e\u0440\u0430, \u0432\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435 \u0438 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435 \u043d\u043e\u0432\u044b\u0445 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432 \u0431\u0435\u0437 \u043f\u0435\u0440\u0435\u0434\u0435\u043b\u043a\u0438 \u043d\u0430\u0432\u0438\u0433\u0430\u0446\u0438\u0438 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f.",
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 12.dp),
            color = SettingsMuted,
            fontSize = 13.sp
        )
    }

    // Trailing chevrons for navigation rows
    internal val generalRowChevron: @Composable () -> Unit = {
        Icon(Icons.Default.ChevronRight, contentDescription = null, tint = SettingsMuted)
    }

    /**
     * Identical to generalRowChevron but kept as its own val, so changing the chevron of one row
     * leaves the other row unchanged.
     */
    internal val privacyRowChevron: @Composable () -> Unit = {
        Icon(Icons.Default.ChevronRight, contentDescription = null, tint = SettingsMuted)
    }
}
