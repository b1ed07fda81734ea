/*
 * Keeps small, fixed composable pieces (a delete label with icon, cancel and close labels, a title
 * and an empty slot) as lambdas on a singleton. Callers pass them into slot parameters, and the
 * object's properties are initialized once.
 */
package com.ixverix.zubko.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.ixverix.zubko.ui.components.Text
import com.ixverix.zubko.ui.theme.SkyBlueDark

// Shared composable content used by the diary screen.
internal object DiaryScreenContent {

    // Delete button content: icon followed by label.
    internal val deleteButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Delete, contentDescription = null, tint = Color(0xFFE5607A))
        Spacer(Modifier.size(4.dp))
        Text("Obri\u0161i", color = Color(0xFFE5607A))
    }

    /**
     * The RowScope receiver fits row-based button content slots. The 0.6 alpha dims this label
     * next to the full-colour close label.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text("Otka\u017ei", color = SkyBlueDark.copy(alpha = 0.6f))
    }

    /**
     * This label uses the same SkyBlueDark colour at full opacity, so it reads stronger than the
     * cancel label.
     */
    internal val closeLabel: @Composable RowScope.() -> Unit = {
        Text("Zatvori", color = SkyBlueDark)
    }

    /**
     * It has no receiver scope, so it suits plain () -> Unit slots such as dialog titles.
     */
    internal val addPhotoTitle: @Composable () -> Unit = {
        Text("Dodaj fotografiju")
    }

    /**
     * A no-op lambda for slots that must be filled but should render nothing.
     */
    internal val emptyContent: @Composable () -> Unit = {}
}
