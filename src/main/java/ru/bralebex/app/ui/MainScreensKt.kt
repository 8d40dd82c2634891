package ru.bralebex.app.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Cached composable lambda instances used by the main screens.
object `ComposableSingletons$MainScreensKt` {
    /**
     * Each field holds one composable lambda built once, when this object is first touched, and
     * then reused on every composition. The number in a field name is its key, with a leading
     * underscore for a minus sign: `_lambda$_970692633` holds key -970692633. That field's block
     * is the function with the same number in its name. Keep the name, the key and the block in
     * step when one of them changes.
     */
    private var `_lambda$_970692633`: Function3<BoxScope, Composer, Int, Unit> =
        composableLambdaInstance(-970692633, false, ::`lambda__970692633$lambda$0`)
    /**
     * In the Function2 form, the Composer and Int are the composition context and the change-flag
     * argument. Callers pass both through. The block receives no other input, so it renders the
     * same content each time it is called.
     */
    private var `_lambda$_1048547510`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1048547510, false, ::`lambda__1048547510$lambda$0`)
    /**
     * A positive key has no leading underscore in the field name. Only the sign decides whether
     * the underscore is present.
     */
    private var `lambda$870840164`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(870840164, false, ::`lambda_870840164$lambda$0`)
    private var `_lambda$_163907071`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-163907071, false, ::`lambda__163907071$lambda$0`)
    private var `_lambda$_1063366235`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1063366235, false, ::`lambda__1063366235$lambda$0`)
    private var `_lambda$_2098113470`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-2098113470, false, ::`lambda__2098113470$lambda$0`)
    private var `lambda$262647427`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(262647427, false, ::`lambda_262647427$lambda$0`)
    private var `lambda$81572228`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(81572228, false, ::`lambda_81572228$lambda$0`)
    private var `lambda$888280598`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(888280598, false, ::`lambda_888280598$lambda$0`)
    private var `lambda$463866064`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(463866064, false, ::`lambda_463866064$lambda$0`)
    private var `lambda$1109179129`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1109179129, false, ::`lambda_1109179129$lambda$0`)
    private var `_lambda$_266727428`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-266727428, false, ::`lambda__266727428$lambda$0`)
    private var `lambda$792197808`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(792197808, false, ::`lambda_792197808$lambda$0`)
    private var `lambda$1395923699`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1395923699, false, ::`lambda_1395923699$lambda$0`)
    private var `lambda$633010569`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(633010569, false, ::`lambda_633010569$lambda$0`)
    private var `lambda$1041360938`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1041360938, false, ::`lambda_1041360938$lambda$0`)
    private var `_lambda$_860787592`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-860787592, false, ::`lambda__860787592$lambda$0`)
    private var `lambda$1891159236`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1891159236, false, ::`lambda_1891159236$lambda$0`)
    /**
     * These Function3 fields take a LazyItemScope receiver. They can only be used as item content
     * inside a lazy list, where that scope is supplied.
     */
    private var `_lambda$_633383320`: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(-633383320, false, ::`lambda__633383320$lambda$0`)
    private var `lambda$780979980`: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(780979980, false, ::`lambda_780979980$lambda$0`)
    private var `_lambda$_1844266635`: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(-1844266635, false, ::`lambda__1844266635$lambda$0`)
    private var `_lambda$_1559130732`: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(-1559130732, false, ::`lambda__1559130732$lambda$0`)
    private var `_lambda$_1273994829`: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(-1273994829, false, ::`lambda__1273994829$lambda$0`)
    private var `lambda$756585322`: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(756585322, false, ::`lambda_756585322$lambda$0`)
    private var `_lambda$_675958448`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-675958448, false, ::`lambda__675958448$lambda$0`)
    private var `lambda$507977645`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(507977645, false, ::`lambda_507977645$lambda$0`)
    private var `_lambda$_1315127431`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1315127431, false, ::`lambda__1315127431$lambda$0`)
    private var `_lambda$_1718875498`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1718875498, false, ::`lambda__1718875498$lambda$0`)
    private var `lambda$1538975221`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1538975221, false, ::`lambda_1538975221$lambda$0`)
    private var `lambda$905606711`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(905606711, false, ::`lambda_905606711$lambda$0`)
    private var `lambda$501858644`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(501858644, false, ::`lambda_501858644$lambda$0`)
    private var `_lambda$_535257933`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-535257933, false, ::`lambda__535257933$lambda$0`)
    private var `_lambda$_630166059`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-630166059, false, ::`lambda__630166059$lambda$0`)
    private var `lambda$1000688626`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1000688626, false, ::`lambda_1000688626$lambda$0`)
    private var `lambda$436116670`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(436116670, false, ::`lambda_436116670$lambda$0`)
    private var `lambda$24405915`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(24405915, false, ::`lambda_24405915$lambda$0`)
    private var `_lambda$_1676582324`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1676582324, false, ::`lambda__1676582324$lambda$0`)
    private var `_lambda$_2088293079`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-2088293079, false, ::`lambda__2088293079$lambda$0`)
    /**
     * A RowScope receiver lets the block use row-only modifiers. It must be passed where row
     * content is expected, not where a plain Function2 is wanted.
     */
    private var `lambda$2058927339`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(2058927339, false, ::`lambda_2058927339$lambda$0`)
    private var `lambda$885602244`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(885602244, false, ::`lambda_885602244$lambda$0`)
    private var `lambda$1949990012`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1949990012, false, ::`lambda_1949990012$lambda$0`)
    private var `lambda$544798334`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(544798334, false, ::`lambda_544798334$lambda$0`)
    private var `_lambda$_171910885`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-171910885, false, ::`lambda__171910885$lambda$0`)
    private var `lambda$1210454615`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1210454615, false, ::`lambda_1210454615$lambda$0`)
    private var `_lambda$_1284244870`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1284244870, false, ::`lambda__1284244870$lambda$0`)
    private var `_lambda$_799608039`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-799608039, false, ::`lambda__799608039$lambda$0`)
    private var `lambda$1387597855`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1387597855, false, ::`lambda_1387597855$lambda$0`)
    private var `_lambda$_630942443`: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(-630942443, false, ::`lambda__630942443$lambda$0`)
    private var `_lambda$_636819771`: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(-636819771, false, ::`lambda__636819771$lambda$0`)
    private var `lambda$517309459`: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(517309459, false, ::`lambda_517309459$lambda$0`)
    private var `_lambda$_1178713900`: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(-1178713900, false, ::`lambda__1178713900$lambda$0`)
    /**
     * The receiver types in this object are BoxScope, RowScope and LazyItemScope, and they appear
     * in mixed order. When adding or moving a field, match its type to the scope its caller
     * provides rather than to its neighbours.
     */
    private var `_lambda$_1722228654`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1722228654, false, ::`lambda__1722228654$lambda$0`)
    private var `_lambda$_275793322`: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(-275793322, false, ::`lambda__275793322$lambda$0`)
    private var `lambda$804755086`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(804755086, false, ::`lambda_804755086$lambda$0`)
    private var `_lambda$_1228638960`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1228638960, false, ::`lambda__1228638960$lambda$0`)
    private var `_lambda$_1375556139`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1375556139, false, ::`lambda__1375556139$lambda$0`)
    private var `lambda$1895281968`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1895281968, false, ::`lambda_1895281968$lambda$0`)
    private var `_lambda$_1753260519`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1753260519, false, ::`lambda__1753260519$lambda$0`)
    private var `_lambda$_1343864455`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1343864455, false, ::`lambda__1343864455$lambda$0`)
    private var `_lambda$_664067622`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-664067622, false, ::`lambda__664067622$lambda$0`)
    private var `lambda$1688790619`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1688790619, false, ::`lambda_1688790619$lambda$0`)
    private var `lambda$835880284`: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(835880284, false, ::`lambda_835880284$lambda$0`)
    private var `_lambda$_318477782`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-318477782, false, ::`lambda__318477782$lambda$0`)
    private var `lambda$1083152311`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1083152311, false, ::`lambda_1083152311$lambda$0`)
    private var `_lambda$_668254173`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-668254173, false, ::`lambda__668254173$lambda$0`)
    private var `lambda$1558459277`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1558459277, false, ::`lambda_1558459277$lambda$0`)
    private var `lambda$355659785`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(355659785, false, ::`lambda_355659785$lambda$0`)
    private var `lambda$1128701736`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1128701736, false, ::`lambda_1128701736$lambda$0`)
    private var `lambda$289789198`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(289789198, false, ::`lambda_289789198$lambda$0`)
    private var `_lambda$_913010294`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-913010294, false, ::`lambda__913010294$lambda$0`)
    private var `lambda$1117711503`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1117711503, false, ::`lambda_1117711503$lambda$0`)
    private var `_lambda$_156487726`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-156487726, false, ::`lambda__156487726$lambda$0`)
    private var `lambda$850434963`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(850434963, false, ::`lambda_850434963$lambda$0`)
    private var `_lambda$_1119723770`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1119723770, false, ::`lambda__1119723770$lambda$0`)
    private var `_lambda$_274440950`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-274440950, false, ::`lambda__274440950$lambda$0`)
    /**
     * Every field is private and initialised inline, and nothing in this object assigns them
     * again. Each field therefore keeps the instance created when the object was first used.
     */
    private var `lambda$1906573447`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1906573447, false, ::`lambda_1906573447$lambda$0`)
}
