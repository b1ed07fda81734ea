/*
 * Formats durations, dates, clock times and the part of the day for display, choosing unit
 * abbreviations by script. Date helpers read epoch milliseconds in the device's default time zone
 * and return an empty string, or Monday, on failure.
 */
package com.ixverix.zubko.ui

import com.ixverix.zubko.data.GOAL_MINUTES
import com.ixverix.zubko.data.ScriptType
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Month and weekday names come from this Serbian Latin locale for both scripts.
 */
private val srLocale: Locale = Locale.forLanguageTag("sr-Latn")

// Unit abbreviations change with the script: hours "h"/"с", minutes "min"/"мин".
fun hoursUnit(script: ScriptType) = if (script == ScriptType.CYRILLIC) "с" else "h"
fun minutesUnit(script: ScriptType) = if (script == ScriptType.CYRILLIC) "мин" else "min"

/**
 * A zero part is dropped: 2 and 0 give "2 h", and 0 and 0 give "0 min".
 */
fun formatDuration(hours: Int, minutes: Int, script: ScriptType): String {
    val h = hoursUnit(script)
    val m = minutesUnit(script)
    return when {
        hours > 0 && minutes > 0 -> "$hours $h i $minutes $m"
        hours > 0 -> "$hours $h"
        else -> "$minutes $m"
    }
}

/**
 * This splits total minutes into whole hours and the remainder. For example, 135 gives "2 h i 15
 * min".
 */
fun formatMinutes(minutes: Int, script: ScriptType = ScriptType.LATIN): String =
    formatDuration(minutes / 60, minutes % 60, script)

/**
 * Integer division drops leftover minutes, so a goal of 150 shows as "2 h cilj".
 */
fun goalMinutesText(script: ScriptType, goalMinutes: Int = GOAL_MINUTES): String =
    "${goalMinutes / 60} ${hoursUnit(script)} " + if (script == ScriptType.CYRILLIC) "циљ" else "cilj"

/**
 * For example, a date in March renders as "5. mar"-style day and abbreviated month.
 */
fun formatDateShort(millis: Long): String = try {
    Instant.ofEpochMilli(millis)
        .atZone(ZoneId.systemDefault())
        .toLocalDate()
        .format(DateTimeFormatter.ofPattern("d. MMM", srLocale))
} catch (e: Exception) { "" }

fun formatDateLong(millis: Long): String = try {
    Instant.ofEpochMilli(millis)
        .atZone(ZoneId.systemDefault())
        .toLocalDate()
        .format(DateTimeFormatter.ofPattern("EEEE, d. MMMM", srLocale))
} catch (e: Exception) { "" }

/**
 * Locale.US keeps ASCII digits, and both fields are zero-padded, so 7 and 5 give "07:05".
 */
fun formatTime(hour: Int, minute: Int): String =
    String.format(Locale.US, "%02d:%02d", hour, minute)

/** 1 = Monday ... 7 = Sunday, matching java.time.DayOfWeek. */
fun dayOfWeekNumber(millis: Long): Int = try {
    Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate().dayOfWeek.value
} catch (e: Exception) { 1 }

/**
 * The zone is the device default, so the same instant may fall on different dates.
 */
fun Long.toLocalDate(): LocalDate =
    Instant.ofEpochMilli(this).atZone(ZoneId.systemDefault()).toLocalDate()

/** Time-of-day period: 5–11 morning, 12–17 day, otherwise evening. */
fun currentDayPeriod(now: LocalTime = LocalTime.now()): DayPeriod = when (now.hour) {
    in 5..11 -> DayPeriod.MORNING
    in 12..17 -> DayPeriod.DAY
    else -> DayPeriod.EVENING
}
