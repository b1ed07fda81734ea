package com.ixverix.zubko.data

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * Pure helpers for local wear time, split by the user's local calendar day.
 */

/** Splits a session into whole minutes per local calendar day; days with under a minute are skipped. */
fun splitWearSessionByLocalDay(
    startMillis: Long,
    endMillis: Long,
    zone: ZoneId = ZoneId.systemDefault(),
): List<DayWearPart> {
    // Zero-length or reversed sessions yield an empty list.
    if (endMillis <= startMillis) return emptyList()
    val out = mutableListOf<DayWearPart>()
    var cursor = startMillis
    while (cursor < endMillis) {
        val startDate = Instant.ofEpochMilli(cursor).atZone(zone).toLocalDate()
        // Uses atStartOfDay, so 23- or 25-hour days around DST split at the real local midnight.
        val nextDayStart = startDate.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
        val segEnd = minOf(endMillis, nextDayStart)
        // Floors per segment: 23:59:30 to 00:01:00 gives 0 then 1 minute, losing leftover seconds.
        val mins = (segEnd - cursor) / 60_000L
        if (mins > 0) {
            out.add(DayWearPart(startDate.toString(), mins))
        }
        cursor = segEnd
    }
    return out
}

/** Clip a live open session to a local calendar day, starting no earlier than [earliestMillis]. */
fun liveSessionMinutesForDay(
    sessionStart: Long,
    earliestMillis: Long,
    nowMillis: Long,
    day: LocalDate,
    zone: ZoneId = ZoneId.systemDefault(),
): Long {
    val dayStart = day.atStartOfDay(zone).toInstant().toEpochMilli()
    val dayEnd = day.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
    val segStart = maxOf(sessionStart, dayStart, earliestMillis)
    val segEnd = minOf(nowMillis, dayEnd)
    // No overlap with the day returns zero.
    if (segEnd <= segStart) return 0L
    return (segEnd - segStart) / 60_000L
}
