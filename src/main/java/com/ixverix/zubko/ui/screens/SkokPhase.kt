package com.ixverix.zubko.ui.screens

/**
 * Plain enum of five Skok phases with no attached data.
 */
internal enum class SkokPhase {
  MENU,
  PLAYING,
  PAUSED,
  GAME_OVER,
  WIN,
}
