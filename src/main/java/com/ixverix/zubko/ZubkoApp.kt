/*
 * Wraps the whole navigation graph in AppTheme so every destination renders under its styling.
 */
package com.ixverix.zubko

import androidx.compose.runtime.Composable
import com.ixverix.zubko.ui.navigation.AppNavigation
import com.ixverix.zubko.ui.theme.AppTheme

/** The app's root composable. */
@Composable
fun ZubkoApp() {
    AppTheme { AppNavigation() }
}
