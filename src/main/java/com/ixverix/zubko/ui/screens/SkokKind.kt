package com.ixverix.zubko.ui.screens

/**
 * Obstacle kinds, each with a heightU and a halfWidthU, so the full width is twice halfWidthU: for
 * CUBE, 2 × 0.048 = 0.096.
 */
internal enum class SkokKind(
  val heightU: Float,
  val halfWidthU: Float,
) {
  CUBE(0.10f, 0.048f),
  CANDY(0.12f, 0.055f),
  BACTERIA(0.14f, 0.05f),
}
