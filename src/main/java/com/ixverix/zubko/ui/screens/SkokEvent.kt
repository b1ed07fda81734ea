package com.ixverix.zubko.ui.screens

/**
 * Plain enum of three Skok event kinds with no attached data.
 */
internal enum class SkokEvent {
  STAR,
  HIT,
  FINISH,
}
