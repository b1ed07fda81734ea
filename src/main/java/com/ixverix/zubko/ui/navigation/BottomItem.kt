/*
 * Holds the route, label and icon for one bottom navigation entry.
 */
package com.ixverix.zubko.ui.navigation

import androidx.compose.ui.graphics.vector.ImageVector

internal data class BottomItem(val route: String, val label: String, val icon: ImageVector)
