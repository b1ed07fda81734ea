/*
 * Schedules one-shot reminder broadcasts to ReminderAlarmReceiver through AlarmManager. Each
 * reminder has a stable string id, and its non-negative hash is the PendingIntent request code, so
 * scheduling and cancelling the same id address the same alarm. scheduleDaily computes the next
 * wall-clock occurrence and sets the alarm exactly when allowed, otherwise inexactly. It also
 * records the trigger time in the "zubko_alarms" preferences, and cancel undoes both steps.
 * rescheduleAll reads the current reminder settings, clears all five known ids, then schedules
 * only what is enabled. Each alarm fires once, so the next day's alarm needs another scheduleDaily
 * or rescheduleAll call.
 */
package com.ixverix.zubko

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.ixverix.zubko.data.ReminderSlot
import com.ixverix.zubko.data.ZubkoRepository
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * Zakazivanje dnevnih podsetnika preko AlarmManager-a.
 */
object ReminderAlarms {

    /**
     * These five ids are also the preference keys and, through code(), the request codes;
     * cancelAllDaily clears exactly this set.
     */
    const val ID_PUT_ON = "reminder_put_on_appliance"
    const val ID_REMOVE = "reminder_remove_appliance"
    const val ID_CLEAN = "reminder_clean_appliance"
    const val ID_BRUSH_MORNING = "reminder_brush_teeth_morning"
    const val ID_BRUSH_EVENING = "reminder_brush_teeth_evening"

    const val EXTRA_KIND = "kind"          // "daily" | "appointment" | "test"
    const val EXTRA_STABLE_ID = "stable_id"
    const val EXTRA_TITLE = "title"
    const val EXTRA_MESSAGE = "message"
    const val EXTRA_DELAY_MILLIS = "delay_millis"
    const val KIND_DAILY = "daily"
    const val KIND_APPOINTMENT = "appointment"
    const val KIND_TEST = "test"

    private const val PREFS = "zubko_alarms"

    /**
     * Any slot id other than "put_on" or "clean" maps to ID_REMOVE, including unknown ids.
     */
    fun stableIdForSlot(slot: ReminderSlot) = when (slot.id) {
        "put_on" -> ID_PUT_ON
        "clean" -> ID_CLEAN
        else -> ID_REMOVE
    }

    fun stableIdForBrush(morning: Boolean) = if (morning) ID_BRUSH_MORNING else ID_BRUSH_EVENING

    /**
     * Masking the sign bit makes the hash non-negative: a hash of -5 (0xFFFFFFFB) becomes
     * 0x7FFFFFFB = 2147483643.
     */
    fun code(stableId: String) = stableId.hashCode() and 0x7FFFFFFF

    /** Naredna dnevna pojava za HH:mm — ako je vreme već prošlo danas, zakazuje sutra. */
    fun nextOccurrence(hour: Int, minute: Int, now: LocalDateTime = LocalDateTime.now()): Long {
        val zone = ZoneId.systemDefault()
        var target = now.toLocalDate().atTime(hour, minute)
        // Equal to now also rolls over: at exactly 08:00 a request for 08:00 gives tomorrow 08:00,
        // while at 07:59 it gives today.
        if (!target.isAfter(now)) target = target.plusDays(1)
        // The system default zone is read at call time, so the epoch value follows the device
        // zone, and java.time rules apply for DST gaps.
        return target.atZone(zone).toInstant().toEpochMilli()
    }

    /**
     * Isti request code (izveden iz stableId) koristi se i za zakazivanje
     * i za poništavanje.
     */
    private fun pendingIntent(
        context: Context,
        stableId: String,
        kind: String,
        title: String,
        message: String
    ): PendingIntent {
        // The receiver reads kind, id and texts from these extras. PendingIntent matching ignores
        // extras, so the request code alone separates reminders, and FLAG_UPDATE_CURRENT replaces
        // older extras.
        val intent = Intent(context, ReminderAlarmReceiver::class.java).apply {
            putExtra(EXTRA_KIND, kind)
            putExtra(EXTRA_STABLE_ID, stableId)
            putExtra(EXTRA_TITLE, title)
            putExtra(EXTRA_MESSAGE, message)
        }
        return PendingIntent.getBroadcast(
            context,
            code(stableId),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /** Zakazuje (ili re-zakazuje) jednokratni alarm za sledeće HH:mm. */
    fun scheduleDaily(
        context: Context,
        stableId: String,
        hour: Int,
        minute: Int,
        title: String,
        message: String
    ) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The trigger time is recomputed from the current clock on every call, so re-scheduling
        // after the time has passed lands on tomorrow.
        val triggerAt = nextOccurrence(hour, minute)
        val pi = pendingIntent(context, stableId, KIND_DAILY, title, message)
        setBestEffortExact(am, triggerAt, pi)
        // The stored trigger time is keyed by stableId and written asynchronously with apply,
        // after the alarm is set.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putLong(stableId, triggerAt).apply()
    }

    fun cancel(context: Context, stableId: String) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Empty texts still resolve to the PendingIntent scheduled earlier, because matching uses
        // the target component and request code, not extras.
        val pi = pendingIntent(context, stableId, KIND_DAILY, "", "")
        am.cancel(pi)
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(stableId).apply()
    }

    fun cancelAllDaily(context: Context) {
        // All five ids are cancelled whether or not they were scheduled; cancelling an alarm that
        // doesn't exist has no effect.
        listOf(ID_PUT_ON, ID_REMOVE, ID_CLEAN, ID_BRUSH_MORNING, ID_BRUSH_EVENING).forEach {
            cancel(context, it)
        }
    }

    /** Zakazuje probni alarm. */
    fun scheduleTest(context: Context, delayMillis: Long = 10_000L) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, TestAlarmReceiver::class.java)
        // The test alarm targets TestAlarmReceiver with its own request code and no extras. It is
        // not stored in preferences, and cancelAllDaily does not touch it.
        val pi = PendingIntent.getBroadcast(
            context,
            code("reminder_test"),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // With the default 10 000 ms it fires about ten seconds later, or later if the inexact
        // path is taken.
        val trigger = System.currentTimeMillis() + delayMillis
        setBestEffortExact(am, trigger, pi)
    }

    /**
     * Najpre tačno zakazivanje; ako na Android 12+ tačno zakazivanje nije
     * dozvoljeno, pada na neprecizno zakazivanje umesto da bilo šta sruši.
     */
    private fun setBestEffortExact(am: AlarmManager, triggerAt: Long, pi: PendingIntent) {
        try {
            when {
                // canScheduleExact is always true below API 31; from API 31 on it depends on the
                // exact-alarm permission.
                canScheduleExact(am) ->
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi)
                else -> am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi)
            }
        } catch (_: SecurityException) {
            // setExactAndAllowWhileIdle can still throw if exact-alarm access is lost between the
            // check and the call; the inexact call needs no such permission.
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi)
        }
    }

    private fun canScheduleExact(am: AlarmManager): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am.canScheduleExactAlarms()

    /** Poništava pa ponovo zakazuje sve aktivne dnevne podsetnike. */
    fun rescheduleAll(context: Context) {
        val r = ZubkoRepository.get(context).reminders.value
        // Cancelling before the enabled check means turning notifications off also removes every
        // existing daily alarm.
        cancelAllDaily(context)

        if (!r.notificationsEnabled) return

        r.slots.forEach { slot ->
            if (slot.enabled) {
                scheduleDaily(
                    context,
                    stableIdForSlot(slot),
                    slot.hour,
                    slot.minute,
                    slot.title,
                    messageForSlot(slot)
                )
            }
        }
        // ReminderWorker shows the same brushing titles and texts, so edits to these strings
        // belong in both places.
        if (r.morningBrushEnabled) {
            scheduleDaily(
                context,
                ID_BRUSH_MORNING,
                r.morningBrushHour,
                r.morningBrushMinute,
                "Jutarnje pranje zuba",
                "Dobro jutro! Vreme je da opereš zube i započneš dan sa osmehom. \uD83E\uDEA5"
            )
        }
        if (r.eveningBrushEnabled) {
            scheduleDaily(
                context,
                ID_BRUSH_EVENING,
                r.eveningBrushHour,
                r.eveningBrushMinute,
                "Večernje pranje zuba",
                "Dobro veče! Operi zube pre spavanja i sačuvaj svoj osmeh. 🌙"
            )
        }
    }

    /**
     * Uses the same id mapping as stableIdForSlot, so unknown slot ids get the removal text.
     */
    fun messageForSlot(slot: ReminderSlot): String = when (slot.id) {
        "put_on" -> "Vreme je da staviš protezu! Zubko Tron te čeka. 🦷"
        "clean" -> "Očisti protezu da blista kao sunce! ✨"
        else -> "Ne zaboravi da skineš i očistiš protezu pre spavanja. 🌙"
    }

    /** Dnevni ključ prikaza za podsetnik. */
    fun shownKey(stableId: String, date: java.time.LocalDate = java.time.LocalDate.now()) =
        "shown_${stableId}_$date"
}
