/*
 * Returns the log stored under todayKey(), or a new DayLog with that key when none exists.
 */
package com.ixverix.zubko

import com.ixverix.zubko.data.DayLog
import com.ixverix.zubko.data.todayKey

internal class ZubkoViewModelTodayLogClosure : suspend (Map<String, DayLog>, Long?, String?) -> DayLog {
    override suspend fun invoke(logs: Map<String, DayLog>, startMillis: Long?, dayKey: String?): DayLog = logs[todayKey()] ?: DayLog(todayKey())
}
