/*
 * Holds one confetti particle's fixed values; as a data class, instances compare by value.
 */
package com.ixverix.zubko.ui.components

import androidx.compose.ui.graphics.Color

internal data class ConfettiParticle(
    val angleDeg: Float,
    val speed: Float,
    val color: Color,
    val sizePx: Float,
    val spin: Float,
    val delay: Float,
)
