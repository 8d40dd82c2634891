package ru.bralebex.app.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Cached composable lambdas for the main screens; each one wraps a lambda body of this holder.
object ComposableSingletons {
    /**
     * Each field is initialized once, when this object is first accessed. Every composition then
     * reuses the same instance instead of building a new lambda on each pass, which also lets
     * Compose treat the argument as unchanged and skip work.
     */
    object MainScreensKt {
        /**
         * The first argument is the group key Compose uses to match this lambda's content across
         * recompositions. Every field here has its own key; if two keys were equal, Compose could
         * mistake one block's stored slots for another's.
         */
        private var lambda2066877961: Function3<RowScope, Composer, Int, Unit> =
            composableLambdaInstance(2066877961, false, ::`lambda_2066877961$lambda$0`) as Function3<RowScope, Composer, Int, Unit>

        /**
         * The trailing Int in every signature is the changed-flags bitmask that Compose fills in
         * when invoking the lambda. Callers inside composition supply it; a hand-written caller
         * passing a wrong value could make Compose skip or redo work it should not.
         */
        private var lambda904329010: Function3<RowScope, Composer, Int, Unit> =
            composableLambdaInstance(904329010, false, ::`lambda_904329010$lambda$0`) as Function3<RowScope, Composer, Int, Unit>

        /**
         * Function2 entries take no receiver and can go into any plain content slot. Entries typed
         * with RowScope must be invoked inside a Row, which is what gives their bodies access to
         * Row-only modifiers such as weight.
         */
        private var lambdaM1513508265: Function2<Composer, Int, Unit> =
            composableLambdaInstance(-1513508265, false, ::`lambda__1513508265$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambdaM1261088793: Function2<Composer, Int, Unit> =
            composableLambdaInstance(-1261088793, false, ::`lambda__1261088793$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambdaM2110345580: Function2<Composer, Int, Unit> =
            composableLambdaInstance(-2110345580, false, ::`lambda__2110345580$lambda$0`) as Function2<Composer, Int, Unit>

        /**
         * LazyItemScope entries run as item content of a lazy list. Only there are modifiers such
         * as fillParentMaxWidth available, so these cannot be passed to a slot expecting a
         * receiver-less lambda.
         */
        private var lambdaM513216670: Function3<LazyItemScope, Composer, Int, Unit> =
            composableLambdaInstance(-513216670, false, ::`lambda__513216670$lambda$0`) as Function3<LazyItemScope, Composer, Int, Unit>

        private var lambda261581490: Function2<Composer, Int, Unit> =
            composableLambdaInstance(261581490, false, ::`lambda_261581490$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambdaM1794569293: Function2<Composer, Int, Unit> =
            composableLambdaInstance(-1794569293, false, ::`lambda__1794569293$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda1937226201: Function3<LazyItemScope, Composer, Int, Unit> =
            composableLambdaInstance(1937226201, false, ::`lambda_1937226201$lambda$0`) as Function3<LazyItemScope, Composer, Int, Unit>

        private var lambdaM2095116772: Function2<Composer, Int, Unit> =
            composableLambdaInstance(-2095116772, false, ::`lambda__2095116772$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda1979113339: Function2<Composer, Int, Unit> =
            composableLambdaInstance(1979113339, false, ::`lambda_1979113339$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambdaM1744764120: Function2<Composer, Int, Unit> =
            composableLambdaInstance(-1744764120, false, ::`lambda__1744764120$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda125401114: Function2<Composer, Int, Unit> =
            composableLambdaInstance(125401114, false, ::`lambda_125401114$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda1700946389: Function2<Composer, Int, Unit> =
            composableLambdaInstance(1700946389, false, ::`lambda_1700946389$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda1425109182: Function2<Composer, Int, Unit> =
            composableLambdaInstance(1425109182, false, ::`lambda_1425109182$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda2083492061: Function2<Composer, Int, Unit> =
            composableLambdaInstance(2083492061, false, ::`lambda_2083492061$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda1436402651: Function2<Composer, Int, Unit> =
            composableLambdaInstance(1436402651, false, ::`lambda_1436402651$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambdaM1592780544: Function2<Composer, Int, Unit> =
            composableLambdaInstance(-1592780544, false, ::`lambda__1592780544$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda2022542542: Function2<Composer, Int, Unit> =
            composableLambdaInstance(2022542542, false, ::`lambda_2022542542$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda34147891: Function2<Composer, Int, Unit> =
            composableLambdaInstance(34147891, false, ::`lambda_34147891$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda305671594: Function2<Composer, Int, Unit> =
            composableLambdaInstance(305671594, false, ::`lambda_305671594$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambdaM1453688277: Function2<Composer, Int, Unit> =
            composableLambdaInstance(-1453688277, false, ::`lambda__1453688277$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda553385513: Function2<Composer, Int, Unit> =
            composableLambdaInstance(553385513, false, ::`lambda_553385513$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda663515804: Function2<Composer, Int, Unit> =
            composableLambdaInstance(663515804, false, ::`lambda_663515804$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda250328695: Function2<Composer, Int, Unit> =
            composableLambdaInstance(250328695, false, ::`lambda_250328695$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambdaM1289385537: Function2<Composer, Int, Unit> =
            composableLambdaInstance(-1289385537, false, ::`lambda__1289385537$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda699543053: Function2<Composer, Int, Unit> =
            composableLambdaInstance(699543053, false, ::`lambda_699543053$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambdaM1669437180: Function2<Composer, Int, Unit> =
            composableLambdaInstance(-1669437180, false, ::`lambda__1669437180$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda1440198072: Function2<Composer, Int, Unit> =
            composableLambdaInstance(1440198072, false, ::`lambda_1440198072$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambdaM1740655313: Function2<Composer, Int, Unit> =
            composableLambdaInstance(-1740655313, false, ::`lambda__1740655313$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambdaM1290231284: Function2<Composer, Int, Unit> =
            composableLambdaInstance(-1290231284, false, ::`lambda__1290231284$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambdaM600774696: Function2<Composer, Int, Unit> =
            composableLambdaInstance(-600774696, false, ::`lambda__600774696$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambdaM1534979723: Function2<Composer, Int, Unit> =
            composableLambdaInstance(-1534979723, false, ::`lambda__1534979723$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda302441143: Function2<Composer, Int, Unit> =
            composableLambdaInstance(302441143, false, ::`lambda_302441143$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambdaM631763884: Function2<Composer, Int, Unit> =
            composableLambdaInstance(-631763884, false, ::`lambda__631763884$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda1205656982: Function2<Composer, Int, Unit> =
            composableLambdaInstance(1205656982, false, ::`lambda_1205656982$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda271451955: Function2<Composer, Int, Unit> =
            composableLambdaInstance(271451955, false, ::`lambda_271451955$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda2108872821: Function2<Composer, Int, Unit> =
            composableLambdaInstance(2108872821, false, ::`lambda_2108872821$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda1174667794: Function2<Composer, Int, Unit> =
            composableLambdaInstance(1174667794, false, ::`lambda_1174667794$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambdaM1282878636: Function2<Composer, Int, Unit> =
            composableLambdaInstance(-1282878636, false, ::`lambda__1282878636$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda2077883633: Function2<Composer, Int, Unit> =
            composableLambdaInstance(2077883633, false, ::`lambda_2077883633$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda1593584791: Function2<Composer, Int, Unit> =
            composableLambdaInstance(1593584791, false, ::`lambda_1593584791$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda707512010: Function2<Composer, Int, Unit> =
            composableLambdaInstance(707512010, false, ::`lambda_707512010$lambda$0`) as Function2<Composer, Int, Unit>

        /**
         * A RowScope entry and a Function2 entry are not interchangeable even when the body
         * ignores its receiver. The receiver shifts the Composer and flag arguments one position
         * to the right.
         */
        private var lambda163133917: Function3<RowScope, Composer, Int, Unit> =
            composableLambdaInstance(163133917, false, ::`lambda_163133917$lambda$0`) as Function3<RowScope, Composer, Int, Unit>

        private var lambda1531644758: Function2<Composer, Int, Unit> =
            composableLambdaInstance(1531644758, false, ::`lambda_1531644758$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda1639849740: Function2<Composer, Int, Unit> =
            composableLambdaInstance(1639849740, false, ::`lambda_1639849740$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambdaM1411096561: Function3<RowScope, Composer, Int, Unit> =
            composableLambdaInstance(-1411096561, false, ::`lambda__1411096561$lambda$0`) as Function3<RowScope, Composer, Int, Unit>

        /**
         * Same rule as the other LazyItemScope entry: the key must stay distinct from every other
         * key in this holder, whatever the receiver type.
         */
        private var lambda756973895: Function3<LazyItemScope, Composer, Int, Unit> =
            composableLambdaInstance(756973895, false, ::`lambda_756973895$lambda$0`) as Function3<LazyItemScope, Composer, Int, Unit>

        private var lambda1513897766: Function3<RowScope, Composer, Int, Unit> =
            composableLambdaInstance(1513897766, false, ::`lambda_1513897766$lambda$0`) as Function3<RowScope, Composer, Int, Unit>

        private var lambda1632339240: Function3<RowScope, Composer, Int, Unit> =
            composableLambdaInstance(1632339240, false, ::`lambda_1632339240$lambda$0`) as Function3<RowScope, Composer, Int, Unit>

        private var lambda1784891599: Function2<Composer, Int, Unit> =
            composableLambdaInstance(1784891599, false, ::`lambda_1784891599$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda1472903224: Function2<Composer, Int, Unit> =
            composableLambdaInstance(1472903224, false, ::`lambda_1472903224$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambdaM184046933: Function2<Composer, Int, Unit> =
            composableLambdaInstance(-184046933, false, ::`lambda__184046933$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda1710491694: Function2<Composer, Int, Unit> =
            composableLambdaInstance(1710491694, false, ::`lambda_1710491694$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambdaM387409333: Function2<Composer, Int, Unit> =
            composableLambdaInstance(-387409333, false, ::`lambda__387409333$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambdaM1292975680: Function2<Composer, Int, Unit> =
            composableLambdaInstance(-1292975680, false, ::`lambda__1292975680$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda720111596: Function2<Composer, Int, Unit> =
            composableLambdaInstance(720111596, false, ::`lambda_720111596$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambdaM788116660: Function2<Composer, Int, Unit> =
            composableLambdaInstance(-788116660, false, ::`lambda__788116660$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambdaM611597676: Function2<Composer, Int, Unit> =
            composableLambdaInstance(-611597676, false, ::`lambda__611597676$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda1042293461: Function2<Composer, Int, Unit> =
            composableLambdaInstance(1042293461, false, ::`lambda_1042293461$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambdaM1503428812: Function2<Composer, Int, Unit> =
            composableLambdaInstance(-1503428812, false, ::`lambda__1503428812$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda1543028741: Function3<RowScope, Composer, Int, Unit> =
            composableLambdaInstance(1543028741, false, ::`lambda_1543028741$lambda$0`) as Function3<RowScope, Composer, Int, Unit>

        private var lambdaM452273981: Function3<RowScope, Composer, Int, Unit> =
            composableLambdaInstance(-452273981, false, ::`lambda__452273981$lambda$0`) as Function3<RowScope, Composer, Int, Unit>

        private var lambdaM1195419106: Function2<Composer, Int, Unit> =
            composableLambdaInstance(-1195419106, false, ::`lambda__1195419106$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambdaM45586819: Function2<Composer, Int, Unit> =
            composableLambdaInstance(-45586819, false, ::`lambda__45586819$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda2144165080: Function3<RowScope, Composer, Int, Unit> =
            composableLambdaInstance(2144165080, false, ::`lambda_2144165080$lambda$0`) as Function3<RowScope, Composer, Int, Unit>

        private var lambda1545703155: Function2<Composer, Int, Unit> =
            composableLambdaInstance(1545703155, false, ::`lambda_1545703155$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambdaM542814998: Function2<Composer, Int, Unit> =
            composableLambdaInstance(-542814998, false, ::`lambda__542814998$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambdaM708992458: Function2<Composer, Int, Unit> =
            composableLambdaInstance(-708992458, false, ::`lambda__708992458$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda853250709: Function2<Composer, Int, Unit> =
            composableLambdaInstance(853250709, false, ::`lambda_853250709$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda1756406631: Function2<Composer, Int, Unit> =
            composableLambdaInstance(1756406631, false, ::`lambda_1756406631$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambdaM1960313783: Function2<Composer, Int, Unit> =
            composableLambdaInstance(-1960313783, false, ::`lambda__1960313783$lambda$0`) as Function2<Composer, Int, Unit>

        private var lambda420044744: Function2<Composer, Int, Unit> =
            composableLambdaInstance(420044744, false, ::`lambda_420044744$lambda$0`) as Function2<Composer, Int, Unit>

        // Badge content of the chats tab: the chat icon.
        @JvmStatic
        @Composable
        fun BoxScope.`lambda__970692633$lambda$0`() {
            // Icons.Default resolves to the filled icon set, matching the filled.Chat import. The
            // non-null content description is what accessibility services announce, so the icon is
            // read out rather than skipped; an empty or null label would leave the badge silent.
            Icon(Icons.Default.Chat, "Чаты")
        }
    }
}
