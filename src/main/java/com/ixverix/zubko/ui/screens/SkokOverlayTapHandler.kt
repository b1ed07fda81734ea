package com.ixverix.zubko.ui.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler

/**
 * Consumes taps on the overlay without acting on them.
 */
internal val skokOverlayTapHandler: PointerInputEventHandler = PointerInputEventHandler {
    detectTapGestures { }
}
