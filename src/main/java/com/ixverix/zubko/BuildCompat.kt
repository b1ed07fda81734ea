/*
 * Reports whether exact alarms may be scheduled, delegating to ZubkoNotifications.
 */
package com.ixverix.zubko

import android.content.Context

object BuildCompat {
    fun canScheduleExact(context: Context): Boolean =
        ZubkoNotifications.canScheduleExactAlarms(context)
}
