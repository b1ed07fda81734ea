package com.ixverix.zubko.ui.screens

/** Collectible star floating in the world, reachable by jumping through it. */
internal class SkokStar(
    val id: Int,
    val xU: Float,
    val yU: Float,
) {
    /**
     * Set once picked up in SkokWorld.update; cleared again by reset().
     */
    var collected = false
}
