package com.ixverix.zubko.ui.screens

import com.ixverix.zubko.SkokMedal

/**
 * Final result snapshot of a Skok run.
 */
internal data class SkokResultState(
    val finished: Boolean,
    val percent: Int,
    val stars: Int,
    val totalStars: Int,
    val progressPts: Int,
    val starPts: Int,
    val bonusPts: Int,
    val totalPts: Int,
    val newRecord: Boolean,
    val medal: SkokMedal,
    val newMedal: Boolean,
    val bestScore: Int,
)
