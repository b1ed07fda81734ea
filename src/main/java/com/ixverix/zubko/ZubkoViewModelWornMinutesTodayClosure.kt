/*
 * Computes today's worn minutes as the stored total plus any live session begun today, capped at
 * one day.
 */
package com.ixverix.zubko

import com.ixverix.zubko.data.DayLog
import com.ixverix.zubko.data.todayKey

internal class ZubkoViewModelWornMinutesTodayClosure : suspend (Map<String, DayLog>, Long?, String?, Long) -> Int {
    override suspend fun invoke(logs: Map<String, DayLog>, startMillis: Long?, dayKey: String?, nowMillis: Long): Int {
        val base = logs[todayKey()]?.wornMinutes ?: 0
        // Adds the running session's minutes only when it was started today.
        val live = when {
            // Integer division floors the result: a base of 30 with a start 90 s ago gives 31, and
            // a start after nowMillis adds 0.
            startMillis != null && dayKey == todayKey() -> base + ((nowMillis - startMillis).coerceAtLeast(0L) / 60_000).toInt()
            else -> base
        }
        return live.coerceAtMost(24 * 60)
    }
}
