/*
 * Snapshot of points, streaks, counts and an easter-egg flag; each field defaults to zero or
 * false.
 */
package com.ixverix.zubko.data

data class Stats(
    val points: Int = 0,
    val currentStreak: Int = 0,
    val bestStreak: Int = 0,
    val goalDays: Int = 0,
    val totalCleanings: Int = 0,
    val photoCount: Int = 0,
    val attendedAppointments: Int = 0,
    val easterEggFound: Boolean = false,
)
