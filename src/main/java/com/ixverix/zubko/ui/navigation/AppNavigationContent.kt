/*
 * Holds the Learn destination's content as a single stored lambda that ignores its back-stack
 * entry and shows LearnScreen.
 */
package com.ixverix.zubko.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.ixverix.zubko.ui.screens.LearnScreen

internal object AppNavigationContent {

  @JvmField
  val learnScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
      LearnScreen()
  }
}
