/*
 * Sorts appointments by descending dateMillis by swapping the compared arguments. Every element is
 * cast to Appointment, so only Appointment lists fit.
 */
package com.ixverix.zubko.ui.screens

import com.ixverix.zubko.data.Appointment
import kotlin.comparisons.compareValues

// Orders appointments by date, latest first
class AppointmentsLatestFirst<T> : Comparator<T> {
        override fun compare(first: T, second: T): Int {
            return compareValues((second as Appointment).dateMillis, (first as Appointment).dateMillis)
        }
    }
