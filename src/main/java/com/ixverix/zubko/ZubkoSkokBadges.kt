package com.ixverix.zubko

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Flag
import androidx.compose.material.icons.rounded.RocketLaunch
import androidx.compose.material.icons.rounded.Star
import androidx.compose.ui.graphics.vector.ImageVector

/** A badge of the Skok game; GameStorage stores when it was earned, by id. */
data class GameBadgeDef(val id: String, val title: String, val description: String, val icon: ImageVector)

/** The Skok game's badges. */
object ZubkoSkokBadges {
    val FIRST_JUMP = GameBadgeDef("skok_first_jump", "Prvi skok", "Skočio si prvi put u Zubko Skoku!", Icons.Rounded.RocketLaunch)
    val HALF_WAY = GameBadgeDef("skok_half_way", "Pola puta", "Stigao si do polovine nivoa!", Icons.Rounded.Flag)
    val FIRST_STAR = GameBadgeDef("skok_first_star", "Prva zvezdica", "Sakupio si prvu zvezdicu!", Icons.Rounded.Star)

    val ALL = listOf(FIRST_JUMP, HALF_WAY, FIRST_STAR)
}
