/*
 * Orders appointments by dateMillis ascending, earliest first, by passing both timestamps to
 * compareValues.
 */
package com.ixverix.zubko.ui.screens

import com.ixverix.zubko.data.Appointment

private class AppointmentDateComparator<T> : Comparator<Appointment> {
  override fun compare(a: Appointment, b: Appointment): Int = compareValues(a.dateMillis,
      b.dateMillis)
}
