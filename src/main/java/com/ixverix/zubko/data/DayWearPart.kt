/*
 * Holds a date string paired with a duration in minutes; neither value is validated here.
 */
package com.ixverix.zubko.data

data class DayWearPart(val date: String, val durationMinutes: Long)
