package com.ixverix.zubko.ui.screens

/**
 * Immutable holder of an obstacle's SkokKind and its xU position.
 */
internal class SkokObstacle(
  val kind: SkokKind,
  val xU: Float,
)
