package com.ixverix.zubko.ui.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler

/**
 * Requests a jump on tap while the game is playing.
 */
internal fun skokTapHandler(
    world: SkokWorld,
    phase: MutableState<SkokPhase>,
): PointerInputEventHandler = {
    detectTapGestures {
        // Taps in other phases are still consumed but never queue a jump.
        if (phase.value == SkokPhase.PLAYING) {
            world.requestJump()
        }
    }
}
