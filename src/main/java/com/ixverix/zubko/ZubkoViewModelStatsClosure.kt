/*
 * Adapts ZubkoViewModel.computeStats to a five-argument suspend function type.
 */
package com.ixverix.zubko

import com.ixverix.zubko.data.Appointment
import com.ixverix.zubko.data.DayLog
import com.ixverix.zubko.data.SmilePhoto
import com.ixverix.zubko.data.Stats

internal class ZubkoViewModelStatsClosure : suspend (Map<String, DayLog>, List<SmilePhoto>, List<Appointment>, Int, Boolean) -> Stats {
    /**
     * Only the map's values reach computeStats, so the day keys are dropped; all other arguments
     * pass through unchanged.
     */
    override suspend fun invoke(logs: Map<String, DayLog>, photos: List<SmilePhoto>, appointments: List<Appointment>, minutes: Int, flag: Boolean): Stats = ZubkoViewModel.computeStats(logs.values, photos, appointments, minutes, flag)
}
