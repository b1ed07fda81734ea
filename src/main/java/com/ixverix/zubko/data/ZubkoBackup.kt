/*
 * Holds a whole snapshot of the app's saved state as one kotlinx-serializable record for export
 * and import.
 */
package com.ixverix.zubko.data

import kotlinx.serialization.Serializable

/**
 * Only backupVersion and appName lack defaults, so a payload missing any other field still decodes
 * with null, empty, zero or false values, and goalMinutes falls back to GOAL_MINUTES.
 */
@Serializable
data class ZubkoBackup(
    val backupVersion: Int,
    val appName: String,
    val exportedAt: String = "",
    val profile: UserProfile? = null,
    val script: String? = null,
    val goalMinutes: Int = GOAL_MINUTES,
    val reminders: ReminderSettings? = null,
    val appointments: List<Appointment> = emptyList(),
    val sessionStart: Long? = null,
    val sessionCommitted: Long? = null,
    val dayLogs: Map<String, DayLog> = emptyMap(),
    val weeklyReport: WeeklyReport? = null,
    val easterEggFound: Boolean = false,
    val bonusPoints: Int = 0,
    val photos: List<SmilePhotoData> = emptyList(),
)
