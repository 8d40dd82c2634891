package ru.bralebex.app.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import ru.bralebex.app.migBlue

// Cached composable lambdas used by the main screens.
@Suppress("ktlint", "detekt", "ktlint:standard:backing-property-naming")
internal object `ComposableSingletons$MainScreensKt` {
    /**
     * Each lambda is created once, when the object is first accessed, and then reused. Compose
     * compares composable parameters between recompositions, so handing over this same instance
     * each time lets the receiving call be skipped. Creating a fresh lambda at the call site would
     * give a new instance on every recomposition.
     */
    private val `_lambda$_1048547510`: @Composable () -> Unit = { `lambda__1048547510$lambda$0`() }
    private val `_lambda$_1063366235`: @Composable () -> Unit = { `lambda__1063366235$lambda$0`() }
    /**
     * The LazyItemScope receiver means this can only be used as item content inside a lazy list,
     * where that scope is supplied.
     */
    private val `_lambda$_1273994829`: @Composable LazyItemScope.() -> Unit = { `lambda__1273994829$lambda$0`() }
    private val `_lambda$_1284244870`: @Composable () -> Unit = { `lambda__1284244870$lambda$0`() }
    private val `_lambda$_1178713900`: @Composable LazyItemScope.() -> Unit = { `lambda__1178713900$lambda$0`() }
    /**
     * The RowScope receiver ties this to slots that lay their content out in a Row, so Row
     * modifiers such as weight work inside it.
     */
    private val `_lambda$_1228638960`: @Composable RowScope.() -> Unit = { `lambda__1228638960$lambda$0`() }
    private val `_lambda$_1119723770`: @Composable () -> Unit = { `lambda__1119723770$lambda$0`() }
    private val `_lambda$_1194663294`: @Composable () -> Unit = { `lambda__1194663294$lambda$0`() }
    private val `_lambda$_1064385808`: @Composable () -> Unit = { `lambda__1064385808$lambda$0`() }
    private val `_lambda$_1035625390`: @Composable () -> Unit = { `lambda__1035625390$lambda$0`() }
    private val `_lambda$_1261088793`: @Composable () -> Unit = { `lambda__1261088793$lambda$0`() }
    private val `_lambda$_1289385537`: @Composable () -> Unit = { `lambda__1289385537$lambda$0`() }
    private val `_lambda$_1290231284`: @Composable () -> Unit = { `lambda__1290231284$lambda$0`() }
    private val `_lambda$_1282878636`: @Composable () -> Unit = { `lambda__1282878636$lambda$0`() }
    private val `_lambda$_1292975680`: @Composable () -> Unit = { `lambda__1292975680$lambda$0`() }
    private val `_lambda$_1195419106`: @Composable () -> Unit = { `lambda__1195419106$lambda$0`() }

    // Send button icon.
    @Composable
    private fun `lambda_853250709$lambda$0`() {
        // The second argument is the content description that screen readers announce for the
        // icon. Passing null instead would make the icon decorative and hide it from accessibility
        // services.
        Icon(
            Icons.AutoMirrored.Filled.Send,
            "\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c",
            tint = migBlue
        )
    }

    /**
     * Emits no UI. Passing it fills a composable slot that requires a lambda while leaving that
     * area blank.
     */
    @Composable
    private fun `lambda_1756406631$lambda$0`() {
    }

    // Cancel recording icon.
    @Composable
    private fun `lambda__1960313783$lambda$0`() {
        // The tint is read from MaterialTheme during composition, so the icon recomposes and
        // follows the error colour whenever the colour scheme changes.
        Icon(
            Icons.Default.Delete,
            "\u041e\u0442\u043c\u0435\u043d\u0438\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c",
            tint = MaterialTheme.colorScheme.error
        )
    }

    // Attachment icon.
    @Composable
    private fun `lambda_420044744$lambda$0`() {
        // SecondaryText is not imported, so it resolves from this package.
        Icon(
            Icons.Default.AttachFile,
            "\u0412\u043b\u043e\u0436\u0435\u043d\u0438\u0435",
            tint = SecondaryText
        )
    }

    /**
     * The getters only return the stored field and never build a new lambda. Every read therefore
     * yields the same instance, which keeps parameter equality stable for callers. Give a
     * replacement the same function type, including any receiver, or call sites that pass it into
     * a typed slot stop compiling.
     */
    internal val `lambda$_1035625390`: @Composable () -> Unit get() = `_lambda$_1035625390`
    internal val `lambda$_1048547510`: @Composable () -> Unit get() = `_lambda$_1048547510`
    internal val `lambda$_1063366235`: @Composable () -> Unit get() = `_lambda$_1063366235`
    internal val `lambda$_1064385808`: @Composable () -> Unit get() = `_lambda$_1064385808`
    internal val `lambda$_1119723770`: @Composable () -> Unit get() = `_lambda$_1119723770`
    internal val `lambda$_1178713900`: @Composable LazyItemScope.() -> Unit get() = `_lambda$_1178713900`
    internal val `lambda$_1194663294`: @Composable () -> Unit get() = `_lambda$_1194663294`
    internal val `lambda$_1195419106`: @Composable () -> Unit get() = `_lambda$_1195419106`
    internal val `lambda$_1228638960`: @Composable RowScope.() -> Unit get() = `_lambda$_1228638960`
    internal val `lambda$_1261088793`: @Composable () -> Unit get() = `_lambda$_1261088793`
    internal val `lambda$_1273994829`: @Composable LazyItemScope.() -> Unit get() = `_lambda$_1273994829`
    internal val `lambda$_1282878636`: @Composable () -> Unit get() = `_lambda$_1282878636`
    internal val `lambda$_1284244870`: @Composable () -> Unit get() = `_lambda$_1284244870`
    internal val `lambda$_1289385537`: @Composable () -> Unit get() = `_lambda$_1289385537`
    internal val `lambda$_1290231284`: @Composable () -> Unit get() = `_lambda$_1290231284`
    internal val `lambda$_1292975680`: @Composable () -> Unit get() = `_lambda$_1292975680`
    internal val `lambda$_1315127431`: @Composable () -> Unit get() = `_lambda$_1315127431`
    internal val `lambda$_1343864455`: @Composable () -> Unit get() = `_lambda$_1343864455`
    internal val `lambda$_1375205857`: @Composable RowScope.() -> Unit get() = `_lambda$_1375205857`
    internal val `lambda$_1375556139`: @Composable () -> Unit get() = `_lambda$_1375556139`
    internal val `lambda$_1403198793`: @Composable () -> Unit get() = `_lambda$_1403198793`
    internal val `lambda$_1411096561`: @Composable RowScope.() -> Unit get() = `_lambda$_1411096561`
    internal val `lambda$_1453688277`: @Composable () -> Unit get() = `_lambda$_1453688277`
    internal val `lambda$_1503428812`: @Composable () -> Unit get() = `_lambda$_1503428812`
    internal val `lambda$_1509237033`: @Composable RowScope.() -> Unit get() = `_lambda$_1509237033`
    internal val `lambda$_1513508265`: @Composable () -> Unit get() = `_lambda$_1513508265`
    internal val `lambda$_1534979723`: @Composable () -> Unit get() = `_lambda$_1534979723`
    internal val `lambda$_1543111029`: @Composable () -> Unit get() = `_lambda$_1543111029`
    internal val `lambda$_1559130732`: @Composable LazyItemScope.() -> Unit get() = `_lambda$_1559130732`
    internal val `lambda$_156487726`: @Composable () -> Unit get() = `_lambda$_156487726`
    internal val `lambda$_1568455027`: @Composable () -> Unit get() = `_lambda$_1568455027`
    internal val `lambda$_1592780544`: @Composable () -> Unit get() = `_lambda$_1592780544`
    internal val `lambda$_163907071`: @Composable () -> Unit get() = `_lambda$_163907071`
    internal val `lambda$_1661763729`: @Composable () -> Unit get() = `_lambda$_1661763729`
    internal val `lambda$_1665975329`: @Composable RowScope.() -> Unit get() = `_lambda$_1665975329`
    internal val `lambda$_1669437180`: @Composable () -> Unit get() = `_lambda$_1669437180`
    internal val `lambda$_1676582324`: @Composable () -> Unit get() = `_lambda$_1676582324`
    internal val `lambda$_1718875498`: @Composable () -> Unit get() = `_lambda$_1718875498`
    internal val `lambda$_171910885`: @Composable () -> Unit get() = `_lambda$_171910885`
    internal val `lambda$_1719939104`: @Composable RowScope.() -> Unit get() = `_lambda$_1719939104`
    internal val `lambda$_1722228654`: @Composable RowScope.() -> Unit get() = `_lambda$_1722228654`
    internal val `lambda$_1740655313`: @Composable () -> Unit get() = `_lambda$_1740655313`
    internal val `lambda$_1744764120`: @Composable () -> Unit get() = `_lambda$_1744764120`
    internal val `lambda$_1753260519`: @Composable () -> Unit get() = `_lambda$_1753260519`
    internal val `lambda$_1794569293`: @Composable () -> Unit get() = `_lambda$_1794569293`
    internal val `lambda$_1835306913`: @Composable () -> Unit get() = `_lambda$_1835306913`
    internal val `lambda$_184046933`: @Composable () -> Unit get() = `_lambda$_184046933`
    internal val `lambda$_1844266635`: @Composable LazyItemScope.() -> Unit get() = `_lambda$_1844266635`
    internal val `lambda$_1940794824`: @Composable () -> Unit get() = `_lambda$_1940794824`
    internal val `lambda$_1954081680`: @Composable () -> Unit get() = `_lambda$_1954081680`
    internal val `lambda$_1960313783`: @Composable () -> Unit get() = `_lambda$_1960313783`
    internal val `lambda$_1996361018`: @Composable () -> Unit get() = `_lambda$_1996361018`
    internal val `lambda$_201312094`: @Composable LazyItemScope.() -> Unit get() = `_lambda$_201312094`
    internal val `lambda$_2078545945`: @Composable RowScope.() -> Unit get() = `_lambda$_2078545945`
    internal val `lambda$_2088293079`: @Composable () -> Unit get() = `_lambda$_2088293079`
    internal val `lambda$_2095116772`: @Composable () -> Unit get() = `_lambda$_2095116772`
    internal val `lambda$_2098113470`: @Composable () -> Unit get() = `_lambda$_2098113470`
    internal val `lambda$_210600692`: @Composable () -> Unit get() = `_lambda$_210600692`
    internal val `lambda$_2108937862`: @Composable RowScope.() -> Unit get() = `_lambda$_2108937862`
    internal val `lambda$_2110345580`: @Composable () -> Unit get() = `_lambda$_2110345580`
    internal val `lambda$_2139723953`: @Composable RowScope.() -> Unit get() = `_lambda$_2139723953`
    internal val `lambda$_244041668`: @Composable RowScope.() -> Unit get() = `_lambda$_244041668`
    internal val `lambda$_266727428`: @Composable () -> Unit get() = `_lambda$_266727428`
    internal val `lambda$_274440950`: @Composable () -> Unit get() = `_lambda$_274440950`
    internal val `lambda$_275793322`: @Composable LazyItemScope.() -> Unit get() = `_lambda$_275793322`
    internal val `lambda$_276681315`: @Composable RowScope.() -> Unit get() = `_lambda$_276681315`
    internal val `lambda$_309658998`: @Composable () -> Unit get() = `_lambda$_309658998`
    internal val `lambda$_318477782`: @Composable () -> Unit get() = `_lambda$_318477782`
    internal val `lambda$_331762415`: @Composable () -> Unit get() = `_lambda$_331762415`
    internal val `lambda$_387409333`: @Composable () -> Unit get() = `_lambda$_387409333`
    internal val `lambda$_452273981`: @Composable RowScope.() -> Unit get() = `_lambda$_452273981`
    internal val `lambda$_45586819`: @Composable () -> Unit get() = `_lambda$_45586819`
    internal val `lambda$_513216670`: @Composable LazyItemScope.() -> Unit get() = `_lambda$_513216670`
    internal val `lambda$_520413750`: @Composable RowScope.() -> Unit get() = `_lambda$_520413750`
    internal val `lambda$_535257933`: @Composable () -> Unit get() = `_lambda$_535257933`
    internal val `lambda$_536146568`: @Composable () -> Unit get() = `_lambda$_536146568`
    internal val `lambda$_542814998`: @Composable () -> Unit get() = `_lambda$_542814998`
    internal val `lambda$_600774696`: @Composable () -> Unit get() = `_lambda$_600774696`
    internal val `lambda$_611597676`: @Composable () -> Unit get() = `_lambda$_611597676`
    internal val `lambda$_630166059`: @Composable () -> Unit get() = `_lambda$_630166059`
    internal val `lambda$_630942443`: @Composable LazyItemScope.() -> Unit get() = `_lambda$_630942443`
    internal val `lambda$_631763884`: @Composable () -> Unit get() = `_lambda$_631763884`
    internal val `lambda$_633383320`: @Composable LazyItemScope.() -> Unit get() = `_lambda$_633383320`
    internal val `lambda$_636819771`: @Composable LazyItemScope.() -> Unit get() = `_lambda$_636819771`
    internal val `lambda$_65152476`: @Composable RowScope.() -> Unit get() = `_lambda$_65152476`
    internal val `lambda$_664067622`: @Composable () -> Unit get() = `_lambda$_664067622`
    internal val `lambda$_668254173`: @Composable RowScope.() -> Unit get() = `_lambda$_668254173`
    internal val `lambda$_675958448`: @Composable () -> Unit get() = `_lambda$_675958448`
    internal val `lambda$_708992458`: @Composable () -> Unit get() = `_lambda$_708992458`
    internal val `lambda$_727690939`: @Composable () -> Unit get() = `_lambda$_727690939`
    internal val `lambda$_744307879`: @Composable () -> Unit get() = `_lambda$_744307879`
    internal val `lambda$_775084845`: @Composable () -> Unit get() = `_lambda$_775084845`
    internal val `lambda$_788116660`: @Composable () -> Unit get() = `_lambda$_788116660`
    internal val `lambda$_796430151`: @Composable RowScope.() -> Unit get() = `_lambda$_796430151`
    internal val `lambda$_799608039`: @Composable () -> Unit get() = `_lambda$_799608039`
    internal val `lambda$_809632762`: @Composable () -> Unit get() = `_lambda$_809632762`
    internal val `lambda$_860787592`: @Composable () -> Unit get() = `_lambda$_860787592`
    internal val `lambda$_876108176`: @Composable () -> Unit get() = `_lambda$_876108176`
    internal val `lambda$_901952576`: @Composable () -> Unit get() = `_lambda$_901952576`
    internal val `lambda$_913010294`: @Composable () -> Unit get() = `_lambda$_913010294`
    /**
     * This is the only entry with a BoxScope receiver, so it is usable only as Box-style content
     * where alignment modifiers come from that scope.
     */
    internal val `lambda$_970692633`: @Composable BoxScope.() -> Unit get() = `_lambda$_970692633`
    internal val `lambda$_97716565`: @Composable RowScope.() -> Unit get() = `_lambda$_97716565`
}
