/*
 * Turns an appointment date into up to three reminder alarms and registers them with AlarmManager,
 * each aimed at AppointmentAlarmReceiver. The lists of slot names, messages and trigger times are
 * matched by index. The stable id built from appointment id plus slot name gives each alarm its
 * own request code. Scheduling, cancelling and rescheduling all rebuild that same PendingIntent,
 * so they address the same alarms.
 */
package com.ixverix.zubko

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.ixverix.zubko.data.ZubkoRepository
import java.time.Instant
import java.time.ZoneId

object AppointmentAlarms {
    /**
     * The slot order must match MESSAGES and the list returned by triggerTimesFor: index 0 is the
     * week reminder, 1 the day reminder and 2 the same-day reminder.
     */
    private val WHICHES = listOf("week", "day", "today")
    private val MESSAGES = listOf(
        "Podsetnik: termin kod ortodonta je za 7 dana! \uD83D\uDDD3\uFE0F",
        "Sutra je termin kod ortodonta! Ne zaboravi protezu! \uD83E\uDDB7",
        "Danas je termin kod ortodonta! Sre\u0107no! \uD83E\uDDB7\u2728",
    )

    /**
     * For example, appointment "42" in slot "day" gives "appointment_42.day".
     */
    private fun stableId(appointmentId: String, which: String): String = "appointment_$appointmentId.$which"

    private fun pendingIntent(context: Context, appointmentId: String, which: String, message: String): PendingIntent {
        val intent = Intent(context, AppointmentAlarmReceiver::class.java)
        intent.putExtra(ReminderAlarms.EXTRA_STABLE_ID, stableId(appointmentId, which))
        intent.putExtra(ReminderAlarms.EXTRA_MESSAGE, message)
        val requestCode = ReminderAlarms.code(stableId(appointmentId, which))
        // FLAG_UPDATE_CURRENT makes a later call with the same request code replace the extras of
        // the pending alarm rather than add a second one.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    // Reminders: a week before and a day before at 09:00, and at the appointment time itself.
    fun triggerTimesFor(dateMillis: Long): List<Long> {
        // An appointment at 14:30 on the 10th yields 09:00 on the 3rd, 09:00 on the 9th and 14:30
        // on the 10th, all in the device's current time zone.
        val zone = ZoneId.systemDefault()
        val termin = Instant.ofEpochMilli(dateMillis).atZone(zone).toLocalDateTime()
        val weekBefore = termin.toLocalDate().minusDays(7).atTime(9, 0)
        val dayBefore = termin.toLocalDate().minusDays(1).atTime(9, 0)
        val dayOf = termin
        return listOf(weekBefore, dayBefore, dayOf).map { it.atZone(zone).toInstant().toEpochMilli() }
    }

    fun scheduleForAppointment(context: Context, appointmentId: String, triggerMillis: List<Long>) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val now = System.currentTimeMillis()
        WHICHES.forEachIndexed { i, which ->
            if (i >= triggerMillis.size) return@forEachIndexed
            val ms = triggerMillis[i]
            // Times already reached are skipped, so a booking made two days ahead gets only the
            // day-before and same-day alarms.
            if (ms - now <= 0) return@forEachIndexed
            try {
                if (BuildCompat.canScheduleExact(context)) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, ms, pendingIntent(context, appointmentId, which, MESSAGES[i]))
                } else {
                    am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, ms, pendingIntent(context, appointmentId, which, MESSAGES[i]))
                }
            } catch (e: SecurityException) {
                // If the exact-alarm permission is refused at call time, the alarm falls back to
                // an inexact one that may fire somewhat late.
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, ms, pendingIntent(context, appointmentId, which, MESSAGES[i]))
            }
        }
    }

    fun cancelForAppointment(context: Context, appointmentId: String) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The message is left empty here because PendingIntent matching ignores extras, and only
        // the request code and target must match.
        WHICHES.forEach { which -> am.cancel(pendingIntent(context, appointmentId, which, "")) }
    }

    fun rescheduleAll(context: Context) {
        val repo = ZubkoRepository.get(context)
        val now = System.currentTimeMillis()
        // Attended or past appointments are left out, and future ones get all their slots set
        // again.
        repo.appointments.value
            .filter { !it.attended && it.dateMillis > now }
            .forEach { scheduleForAppointment(context, it.id, triggerTimesFor(it.dateMillis)) }
    }
}
