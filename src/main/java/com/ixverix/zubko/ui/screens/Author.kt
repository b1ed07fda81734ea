/*
 * Immutable record of an author's name, role, icon, color and integer photo value; data class
 * equality compares all five fields.
 */
package com.ixverix.zubko.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class Author(
    val name: String,
    val role: String,
    val icon: ImageVector,
    val color: Color,
    val photo: Int,
)
