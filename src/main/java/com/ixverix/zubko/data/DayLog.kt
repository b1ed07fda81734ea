/*
 * Serializable daily log keyed by a date string; absent fields decode as zero or false.
 */
package com.ixverix.zubko.data

import kotlinx.serialization.Serializable

@Serializable
data class DayLog(
    val date: String,
    val wornMinutes: Int = 0,
    val cleanings: Int = 0,
    val brushedMorning: Boolean = false,
    val brushedEvening: Boolean = false,
)
