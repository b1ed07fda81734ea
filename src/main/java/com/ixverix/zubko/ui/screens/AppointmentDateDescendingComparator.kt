/*
 * Orders appointments by dateMillis descending, latest first, by swapping the arguments to
 * compareValues.
 */
package com.ixverix.zubko.ui.screens

import com.ixverix.zubko.data.Appointment

private class AppointmentDateDescendingComparator<T> : Comparator<Appointment> {
  override fun compare(a: Appointment, b: Appointment): Int = compareValues(b.dateMillis,
      a.dateMillis)
}
