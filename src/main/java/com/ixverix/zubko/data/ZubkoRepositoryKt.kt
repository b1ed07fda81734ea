@file:JvmName("ZubkoRepositoryKt")

package com.ixverix.zubko.data

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

internal val DayLogMapSerializer = MapSerializer(
    String.serializer(), DayLog.serializer()
)
internal val AppointmentListSerializer =
    ListSerializer(Appointment.serializer())
internal val SmilePhotoListSerializer =
    ListSerializer(SmilePhoto.serializer())

/**
 * Day keys are ISO yyyy-MM-dd in the device's current zone, matching the keys written by
 * addWearingMinutes.
 */
fun todayKey(): String = LocalDate.now().toString()

/**
 * ISO date of the Monday of the week containing [millis].
 * Empty string on any parse/timezone error so callers can treat it as "no week".
 */
fun weekKey(millis: Long): String = try {
    val zone = ZoneId.systemDefault()
    val date = Instant.ofEpochMilli(millis).atZone(zone).toLocalDate()
    // ISO day-of-week: Monday = 1 … Sunday = 7 → step back to that week's Monday.
    date.minusDays((date.dayOfWeek.value - 1).toLong()).toString()
} catch (e: Exception) {
    ""
}

/** Effective worn minutes for a day, including a still-running wearing session. */
fun effectiveWornMinutes(day: DayLog?, sessionStart: Long?, sessionDate: String?, nowMillis: Long): Int {
    val base = day?.wornMinutes ?: 0
    // Live minutes count only when the session began today, so a session started yesterday adds
    // nothing to today's total.
    val live = if (sessionStart != null && sessionDate == todayKey()) {
        ((nowMillis - sessionStart).coerceAtLeast(0) / 60000L).toInt()
    } else 0
    // Capped at 1440 like stored logs, so base 1430 plus 20 live minutes gives 1440.
    return (base + live).coerceAtMost(1440)
}
