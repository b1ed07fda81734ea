/*
 * Sorts appointments by ascending dateMillis. Every element is cast to Appointment, so only
 * Appointment lists may be sorted with it.
 */
package com.ixverix.zubko.ui.screens

import com.ixverix.zubko.data.Appointment
import kotlin.comparisons.compareValues

// Orders appointments by date, earliest first
class AppointmentsEarliestFirst<T> : Comparator<T> {
        override fun compare(first: T, second: T): Int {
            return compareValues((first as Appointment).dateMillis, (second as Appointment).dateMillis)
        }
    }
