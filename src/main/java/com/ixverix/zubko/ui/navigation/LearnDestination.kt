/*
 * Supplies a navigation content lambda that ignores its back stack entry and shows LearnScreen
 * with no arguments.
 */
package com.ixverix.zubko.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.ixverix.zubko.ui.screens.LearnScreen

object LearnDestination {
  public val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
      { _ ->
      LearnScreen() }
}
