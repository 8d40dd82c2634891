package ru.bralebex.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Singleton composable lambdas of the main screens; their bodies are the lambda_<key>$lambda$0 functions.
internal object `ComposableSingletons$MainScreensKt` {
  /**
   * The first argument is the group key: it must match the name and stay unique within this
   * object, since changing it drops state remembered under the lambda. The false flag leaves the
   * lambda untracked, which suits bodies that capture nothing changing. The cast gives back the
   * function type that callers invoke.
   */
  internal val `lambda$1042293461`: Function2<Composer, Int, Unit> = composableLambdaInstance(1042293461,
      false, ::`lambda_1042293461$lambda$0`) as Function2<Composer, Int, Unit>

  /**
   * Three-parameter entries take a RowScope receiver, so they fit only slots expecting Row-scoped
   * content, not plain two-parameter slots.
   */
  internal val `lambda$1060560818`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1060560818,
      false, ::`lambda_1060560818$lambda$0`) as Function3<RowScope, Composer, Int, Unit>

  internal val `lambda$1078421395`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1078421395,
      false, ::`lambda_1078421395$lambda$0`) as Function3<RowScope, Composer, Int, Unit>

  internal val `lambda$1083152311`: Function2<Composer, Int, Unit> = composableLambdaInstance(1083152311,
      false, ::`lambda_1083152311$lambda$0`) as Function2<Composer, Int, Unit>

  internal val `lambda$1109179129`: Function2<Composer, Int, Unit> = composableLambdaInstance(1109179129,
      false, ::`lambda_1109179129$lambda$0`) as Function2<Composer, Int, Unit>

  internal val `lambda$1115419994`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1115419994,
      false, ::`lambda_1115419994$lambda$0`) as Function3<RowScope, Composer, Int, Unit>

  internal val `lambda$1117711503`: Function2<Composer, Int, Unit> = composableLambdaInstance(1117711503,
      false, ::`lambda_1117711503$lambda$0`) as Function2<Composer, Int, Unit>

  internal val `lambda$1128701736`: Function2<Composer, Int, Unit> = composableLambdaInstance(1128701736,
      false, ::`lambda_1128701736$lambda$0`) as Function2<Composer, Int, Unit>

  internal val `lambda$1145436275`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1145436275,
      false, ::`lambda_1145436275$lambda$0`) as Function3<RowScope, Composer, Int, Unit>

  internal val `lambda$1174667794`: Function2<Composer, Int, Unit> = composableLambdaInstance(1174667794,
      false, ::`lambda_1174667794$lambda$0`) as Function2<Composer, Int, Unit>

  internal val `lambda$1201351489`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1201351489,
      false, ::`lambda_1201351489$lambda$0`) as Function3<RowScope, Composer, Int, Unit>

  internal val `lambda$1205656982`: Function2<Composer, Int, Unit> = composableLambdaInstance(1205656982,
      false, ::`lambda_1205656982$lambda$0`) as Function2<Composer, Int, Unit>

  internal val `lambda$1210454615`: Function2<Composer, Int, Unit> = composableLambdaInstance(1210454615,
      false, ::`lambda_1210454615$lambda$0`) as Function2<Composer, Int, Unit>

  internal val `lambda$1213628860`: Function2<Composer, Int, Unit> = composableLambdaInstance(1213628860,
      false, ::`lambda_1213628860$lambda$0`) as Function2<Composer, Int, Unit>

  /**
   * This nine-digit key sorts after ten-digit ones because keys are ordered as text; entries are
   * independent, so order does not matter.
   */
  internal val `lambda$125401114`: Function2<Composer, Int, Unit> = composableLambdaInstance(125401114,
      false, ::`lambda_125401114$lambda$0`) as Function2<Composer, Int, Unit>

  internal val `lambda$1273406610`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1273406610,
      false, ::`lambda_1273406610$lambda$0`) as Function3<RowScope, Composer, Int, Unit>
}
