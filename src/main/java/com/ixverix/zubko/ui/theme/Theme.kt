/*
 * Builds the app's visual theme: a fixed light palette, a type scale using one bundled font
 * family, and a composable that installs both into MaterialTheme. The named colors feed the color
 * scheme, and the font family feeds every text style set below. Composables read these values
 * through MaterialTheme.colorScheme and MaterialTheme.typography only when placed inside AppTheme.
 */
package com.ixverix.zubko.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.ixverix.zubko.R

/**
 * Each literal is 0xAARRGGBB with an FF alpha byte, so every color here is fully opaque; being
 * public, they can also be used directly outside the scheme.
 */
val SkyBlue = Color(0xFF5AB1E8)
val SkyBlueDark = Color(0xFF2E7FB8)
val PaleBlue = Color(0xFFE1F1FC)
val BabyBlue = Color(0xFFB7E0F7)
val CloudWhite = Color(0xFFFFFFFF)
val DeepNavy = Color(0xFF1E3A5F)
val SoftNavy = Color(0xFF3E6489)
val Sunshine = Color(0xFFFFB84D)
val MintGreen = Color(0xFF5FBF94)
val Coral = Color(0xFFFF8FA3)
val IceBlue = Color(0xFFF2F9FE)

/**
 * Only Medium, Bold and ExtraBold are bundled, and each style below asks for one of those three
 * weights.
 */
val Baloo = FontFamily(
    Font(R.font.baloo2_medium, FontWeight.Medium),
    Font(R.font.baloo2_bold, FontWeight.Bold),
    Font(R.font.baloo2_extrabold, FontWeight.ExtraBold),
)

/**
 * Roles not listed here, such as displayMedium, keep the Material defaults and so do not use
 * Baloo.
 */
private val ZubkoTypography = Typography(
    displayLarge = TextStyle(fontFamily = Baloo, fontWeight = FontWeight.ExtraBold, fontSize = 42.sp),
    displaySmall = TextStyle(fontFamily = Baloo, fontWeight = FontWeight.ExtraBold, fontSize = 34.sp),
    headlineLarge = TextStyle(fontFamily = Baloo, fontWeight = FontWeight.ExtraBold, fontSize = 30.sp),
    headlineMedium = TextStyle(fontFamily = Baloo, fontWeight = FontWeight.ExtraBold, fontSize = 25.sp),
    headlineSmall = TextStyle(fontFamily = Baloo, fontWeight = FontWeight.Bold, fontSize = 21.sp),
    titleLarge = TextStyle(fontFamily = Baloo, fontWeight = FontWeight.Bold, fontSize = 20.sp),
    titleMedium = TextStyle(fontFamily = Baloo, fontWeight = FontWeight.Bold, fontSize = 17.sp),
    titleSmall = TextStyle(fontFamily = Baloo, fontWeight = FontWeight.Bold, fontSize = 15.sp),
    bodyLarge = TextStyle(fontFamily = Baloo, fontWeight = FontWeight.Medium, fontSize = 16.sp, lineHeight = 23.sp),
    bodyMedium = TextStyle(fontFamily = Baloo, fontWeight = FontWeight.Medium, fontSize = 14.sp, lineHeight = 20.sp),
    bodySmall = TextStyle(fontFamily = Baloo, fontWeight = FontWeight.Medium, fontSize = 12.sp, lineHeight = 16.sp),
    labelLarge = TextStyle(fontFamily = Baloo, fontWeight = FontWeight.Bold, fontSize = 15.sp),
    labelMedium = TextStyle(fontFamily = Baloo, fontWeight = FontWeight.Bold, fontSize = 13.sp),
    labelSmall = TextStyle(fontFamily = Baloo, fontWeight = FontWeight.Bold, fontSize = 11.sp),
)

/**
 * Roles left unset, such as the inverse and surface-container colors, fall back to the Material
 * baseline light values.
 */
private val ZubkoColorScheme = lightColorScheme(
    primary = SkyBlue, onPrimary = CloudWhite, primaryContainer = PaleBlue, onPrimaryContainer = DeepNavy,
    secondary = SkyBlueDark, onSecondary = CloudWhite, secondaryContainer = BabyBlue, onSecondaryContainer = DeepNavy,
    tertiary = Sunshine, onTertiary = Color(0xFF4A3200), tertiaryContainer = Color(0xFFFFE9C7), onTertiaryContainer = Color(0xFF4A3200),
    background = IceBlue, onBackground = DeepNavy,
    surface = CloudWhite, onSurface = DeepNavy,
    surfaceVariant = PaleBlue, onSurfaceVariant = SoftNavy,
    error = Coral, onError = CloudWhite,
    outline = Color(0xFFB9D4E8),
)

/**
 * Shapes are not passed, so they stay at Material defaults.
 */
@Composable
fun AppTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // Only the light scheme exists; darkTheme does not change the palette.
    MaterialTheme(
        colorScheme = ZubkoColorScheme,
        typography = ZubkoTypography,
        content = content,
    )
}
