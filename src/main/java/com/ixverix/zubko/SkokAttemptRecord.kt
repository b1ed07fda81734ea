package com.ixverix.zubko

/** Rezultat jednog pokušaja. */
data class SkokAttemptRecord(
    val newBestScore: Boolean,
    val bestScore: Int,
    val bestPercent: Int,
    val bestStars: Int,
    val bestMedal: SkokMedal,
    val levelCompleted: Boolean
)
