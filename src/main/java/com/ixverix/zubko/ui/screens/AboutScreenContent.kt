/*
 * Holds one fixed speech-bubble message as a reusable composable lambda, built once because it is
 * a property of a singleton object.
 */
package com.ixverix.zubko.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.ixverix.zubko.ui.components.SpeechBubble

// Shared composable content used by the about screen.
internal object AboutScreenContent {

    /**
     * The ColumnScope receiver means the lambda can only be called inside a Column; fillMaxWidth
     * stretches the bubble across that column's width.
     */
    internal val aboutBubble: @Composable ColumnScope.() -> Unit = {
        SpeechBubble(
            "Mi smo troje drugara koji se poznaju od ro\u0111enja. Napravili smo ZUBKO da pomogne deci da ne zaborave da nose protezu \u2014 jer lep osmeh zaslu\u017euje malu pomo\u0107 od prijatelja! \ud83e\udd16\ud83e\uddb7",
            Modifier.fillMaxWidth()
        )
    }
}
