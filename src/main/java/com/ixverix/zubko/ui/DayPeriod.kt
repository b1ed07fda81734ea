package com.ixverix.zubko.ui

/** Part of the day derived from the current hour. */
enum class DayPeriod { MORNING, DAY, EVENING }
