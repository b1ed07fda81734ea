package com.ixverix.zubko.ui.screens

import kotlin.math.abs
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

/**
 * World/physics model for the Skok runner.
 *
 * The world moves continuously; the robot stays at a fixed screen column
 * (0.26 of the world width), hops over obstacles and collects stars.
 * Coordinates are in world units ("u"); the road sits at y=0.
 */
internal class SkokWorld {
    /** Vertical speed of the robot in u/s (positive == going up). */
    var robotVy = 0f

    /** Height of the robot in u above the road (0 => on the ground). */
    var robotY = 0f

    /** Distance travelled in u along the level. */
    var travelledU = 0f

    var grounded = true
    var dead = false
    var finished = false

    /** Set once a jump has been executed; cleared by reset(). */
    var jumpExecuted = false

    /** User input is queued here by [requestJump] and consumed in [update]. */
    private var pendingJump = false

    val obstacles = buildSkokObstacles()
    val stars = buildSkokStars()

    val totalStars: Int get() = stars.size
    val starsCollected: Int get() = stars.count { it.collected }

    /** Request a jump — safe to call between frames; queued input is consumed in update(). */
    fun requestJump() {
        pendingJump = true
    }

    /** Returns world horizontal speed in u/s for the current tick. */
    fun currentSpeedU(): Float {
        // Progress is not clamped. At 19 u it is 0.5, giving 0.6 + 0.25 × 0.5 = 0.725 u/s, and the
        // 0.85 cap is reached at 38 u.
        val progress = travelledU / 38f
        // Speeds up with progress over the 38 u level, capped at 0.85.
        return (0.6f + 0.25f * progress).coerceAtMost(0.85f)
    }

    /** 0..100 — progress bar fill. */
    fun percent(): Int =
        ((travelledU / 38f) * 100).toInt().coerceIn(0, 100)

    /**
     * Advance the simulation by [dt] seconds. Returns STAR when a star was collected,
     * HIT when the robot hit an obstacle, FINISH when the level end was reached, else null.
     */
    fun update(dt: Float, worldWidthU: Float): SkokEvent? {
        // Once dead or finished, every tick is a no-op until reset(), and a queued jump stays
        // pending.
        if (dead || finished) return null

        // 1. Consume queued jump (only if grounded — no double-jump).
        if (pendingJump) {
            // Cleared even when airborne, so a mid-air press is dropped rather than buffered for
            // landing.
            pendingJump = false
            if (grounded) {
                robotVy = 1.18f
                grounded = false
                jumpExecuted = true
            }
        }

        // 2. Physics: gravity + movement on the y axis.
        if (!grounded) {
            // Position uses the pre-gravity velocity. With 1.18 u/s and 2.9 u/s², the apex is
            // about 0.24 u and airtime about 0.8 s.
            robotY += robotVy * dt
            robotVy -= 2.9f * dt
            if (robotY <= 0f) {
                robotY = 0f
                robotVy = 0f
                grounded = true
            }
        }

        // 3. Move world left: travelledU grows forward along the level.
        travelledU += currentSpeedU() * dt

        // 4. Collision detection.
        val robotScreenX = worldWidthU * 0.26f

        // Stars.
        for (s in stars) {
            if (s.collected) continue
            // Level x minus distance travelled gives the on-screen x, compared with the robot
            // column.
            val dx = abs(s.xU - travelledU - robotScreenX)
            val dy = abs(s.yU - (robotY + 0.075f))
            if (dx < 0.09291771f && dy < 0.14f) {
                s.collected = true
                // Returning here skips the obstacle check for this tick, so at most one event is
                // reported per tick.
                return SkokEvent.STAR
            }
        }

        // Obstacles.
        for (o in obstacles) {
            val dx = abs(o.xU - travelledU - robotScreenX)
            val effHalfW = 0.03291771f + o.kind.halfWidthU * 0.85f  // 15 % forgiving inset
            if (dx < effHalfW) {
                // The robot is airborne far enough → cleared the obstacle. Otherwise hit.
                val clearedBy = robotY >= o.kind.heightU * 0.85f
                if (!clearedBy) {
                    dead = true
                    return SkokEvent.HIT
                }
            }
        }

        // 5. Finish line.
        if (travelledU >= 38f) {
            finished = true
            return SkokEvent.FINISH
        }

        return null
    }

    fun reset() {
        travelledU = 0f
        robotY = 0f
        robotVy = 0f
        grounded = true
        dead = false
        finished = false
        jumpExecuted = false
        pendingJump = false
        for (s in stars) s.collected = false
    }
}
