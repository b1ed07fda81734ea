/*
 * Supplies the leading icons and placeholder texts for the name and email inputs as shared
 * composable lambdas. Each icon is tinted SkyBlue, and each placeholder is dimmed SkyBlueDark.
 */
package com.ixverix.zubko.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Face
import androidx.compose.material.icons.rounded.Mail
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.ixverix.zubko.ui.components.Text
import com.ixverix.zubko.ui.theme.SkyBlue
import com.ixverix.zubko.ui.theme.SkyBlueDark

// Shared composable content used by the onboarding screen.
internal object OnboardingScreenContent {

    /**
     * A null contentDescription marks the icon as decorative, so accessibility services skip it.
     */
    internal val emailIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Mail, contentDescription = null, tint = SkyBlue)
    }

    /**
     * This icon is also decorative and uses the same SkyBlue tint, so both fields look alike.
     */
    internal val nameIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Face, contentDescription = null, tint = SkyBlue)
    }

    /**
     * The 0.6 alpha sets the hint apart from text the user has typed.
     */
    internal val namePlaceholder: @Composable () -> Unit = {
        Text("Tvoje ime", color = SkyBlueDark.copy(alpha = 0.6f))
    }

    /**
     * This sample text uses the same dimming as the name placeholder.
     */
    internal val emailPlaceholder: @Composable () -> Unit = {
        Text("roditelj@email.com", color = SkyBlueDark.copy(alpha = 0.6f))
    }
}
