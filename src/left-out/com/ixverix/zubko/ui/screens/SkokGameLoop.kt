/*
 * Runs the Skok game's per-frame simulation and mirrors its state into Compose state holders. Each
 * frame measures elapsed time, advances the world, recomputes percent, stars and score, awards
 * one-time badges and reacts to the event that world.update returns. A HIT or FINISH event settles
 * the attempt through settleAttempt and then switches the phase to game over or win. The loop has
 * no break, so it ends only when its coroutine is cancelled.
 */
package com.ixverix.zubko.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import com.ixverix.zubko.GameBadgeDef
import com.ixverix.zubko.GameStorage
import com.ixverix.zubko.SkokMedal
import com.ixverix.zubko.ZubkoSkokBadges
import com.ixverix.zubko.skokProgressPoints
import com.ixverix.zubko.skokStarPoints

internal suspend fun skokGameLoop(
    world: SkokWorld,
    widthPx: Float,
    heightPx: Float,
    phase: MutableState<SkokPhase>,
    frameTick: MutableLongState,
    percent: MutableIntState,
    starsNow: MutableIntState,
    score: MutableIntState,
    storage: GameStorage,
    newBadges: MutableState<List<GameBadgeDef>>,
    showBadgeCards: MutableState<Boolean>,
    plusTenTick: MutableIntState,
    settledAttempt: MutableIntState,
    attempt: MutableIntState,
    bestScore: MutableIntState,
    bestPercent: MutableIntState,
    bestMedal: MutableState<SkokMedal>,
    result: MutableState<SkokResultState>,
) {
    // Returns at once unless the game is playing, so calling it in any other phase does nothing.
    if (phase.value != SkokPhase.PLAYING) return
    // These flags keep each progress badge from being collected more than once per run of this
    // loop.
    var collectedJump = false
    var collectedHalfWay = false
    // A value of -1 means no frame has been seen yet.
    var lastFrameNanos = -1L
    while (true) {
        val frameTimeNanos = withFrameNanos { it }
        // The first frame gets a zero delta, so the world does not advance for the time before the
        // loop started.
        if (lastFrameNanos < 0L) {
            lastFrameNanos = frameTimeNanos
        }
        // Frame delta in seconds, capped to keep the simulation stable after stalls
        val deltaSeconds = ((frameTimeNanos - lastFrameNanos) / 1_000_000_000.0)
            .coerceIn(0.0, 0.05).toFloat()
        // For example, frames at 0 ns and 16,666,667 ns give about 0.0167 s, while a 200 ms gap is
        // capped to 0.05 s.
        lastFrameNanos = frameTimeNanos

        // The world receives the width-to-height aspect ratio, not the pixel sizes.
        val event = world.update(deltaSeconds, widthPx / heightPx)
        frameTick.longValue += 1L

        percent.intValue = world.percent()
        starsNow.intValue = world.starsCollected
        score.intValue = skokProgressPoints(percent.intValue) +
            skokStarPoints(starsNow.intValue)

        if (world.jumpExecuted && !collectedJump) {
            collectedJump = true
            collectBadge(storage, newBadges, showBadgeCards, ZubkoSkokBadges.FIRST_JUMP)
        }
        // The half-way badge triggers once progress reaches 50 percent.
        if (percent.intValue >= 50 && !collectedHalfWay) {
            collectedHalfWay = true
            collectBadge(storage, newBadges, showBadgeCards, ZubkoSkokBadges.HALF_WAY)
        }

        when (event) {
            SkokEvent.HIT -> {
                settleAttempt(
                    world, storage, settledAttempt, attempt, newBadges, showBadgeCards,
                    bestScore, bestPercent, bestMedal, result,
                    reached100 = false,
                )
                phase.value = SkokPhase.GAME_OVER
            }
            SkokEvent.STAR -> {
                plusTenTick.intValue += 1
                collectBadge(storage, newBadges, showBadgeCards, ZubkoSkokBadges.FIRST_STAR)
            }
            SkokEvent.FINISH -> {
                settleAttempt(
                    world, storage, settledAttempt, attempt, newBadges, showBadgeCards,
                    bestScore, bestPercent, bestMedal, result,
                    reached100 = true,
                )
                phase.value = SkokPhase.WIN
            }
            else -> Unit
        }
    }
}
