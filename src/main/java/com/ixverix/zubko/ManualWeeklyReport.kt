package com.ixverix.zubko

import com.ixverix.zubko.data.Appointment
import java.time.LocalDate

/**
 * Sedmični izveštaj za jedno dete: minuti po danima, foto, čišćenja, pranja,
 * termini i napredak u periodu.
 */
data class ManualWeeklyReport(
    val childName: String,
    val periodStart: LocalDate,
    val periodEnd: LocalDate,
    /** Broj minuta po danu u periodu. */
    val dailyMinutes: List<Pair<LocalDate, Int>>,
    val totalMinutes: Int,
    val averageMinutes: Int,
    val goalDays: Int,
    val diaryPhotos: Int,
    val cleanings: Int,
    val brushes: Int,
    val attendedInPeriod: List<Appointment>,
    val nextAppointment: Appointment?,
    val levelTitle: String,
    val points: Int,
) {
    /**
     * Only counts, appointments and minutes decide this; goalDays, points and levelTitle are
     * ignored, so a report with only points counts as empty.
     */
    val hasAnyData: Boolean
        get() = totalMinutes > 0 || diaryPhotos > 0 || cleanings > 0 || brushes > 0 ||
            attendedInPeriod.isNotEmpty() || nextAppointment != null
}
