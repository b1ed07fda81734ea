/*
 * Runs as a WorkManager job about every 15 minutes and posts reminder notifications whose time
 * fell within the last 15 minutes, independently of the AlarmManager alarms. It reads a snapshot
 * of the reminder settings and script from ZubkoRepository. It stops early when reminders or
 * system notifications are off, then checks every enabled slot and both brushing times.
 * Notifications go through ZubkoNotifications using the same stable ids and codes as
 * ReminderAlarms, with repeat suppression stored in the "zubko_notif" preferences. ensureScheduled
 * has to run once to enqueue the job.
 */
package com.ixverix.zubko

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.ixverix.zubko.data.ZubkoRepository
import java.time.LocalTime
import java.time.temporal.ChronoUnit
import java.util.concurrent.TimeUnit

/**
 * Periodični WorkManager posao: proverava da li je neki podsetnik dospeo
 * u poslednjih 15 minuta i prikazuje obaveštenje.
 */
class ReminderWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val repository = ZubkoRepository.get(applicationContext)
        val r = repository.reminders.value
        if (!r.notificationsEnabled) return Result.success()
        if (!ZubkoNotifications.areNotificationsEnabled(applicationContext)) return Result.success()

        // Truncating to minutes makes the difference below count whole minutes.
        val now = LocalTime.now().truncatedTo(ChronoUnit.MINUTES)
        val prefs = applicationContext.getSharedPreferences("zubko_notif", Context.MODE_PRIVATE)
        val script = repository.script.value

        fun dueAndUnshown(hour: Int, minute: Int): Boolean {
            // LocalTime.of throws for an out-of-range hour or minute, and such a reminder is
            // treated as not due.
            val target = try {
                LocalTime.of(hour, minute)
            } catch (_: Exception) {
                return false
            }
            // diff is now minus target: with target 08:00, now 08:14 gives 14 (due) and 08:15
            // gives 15 (not due); target 23:55 with now 00:05 gives -1430.
            val diff = ChronoUnit.MINUTES.between(target, now)
            return diff in 0..14 // vremenski prozor ~15min (periodičan odabir WorkManager-a)
        }

        fun showIfNotShown(stableId: String, title: String, message: String) {
            val key = ReminderAlarms.shownKey(stableId)
            // Only one "last_shown" entry exists, holding stableId plus today's date, so this
            // suppresses only a repeat of the reminder shown most recently.
            if (prefs.getString("last_shown", null) == key) return
            prefs.edit().putString("last_shown", key).apply()
            // The notification id equals the alarm request code, so posts for the same stableId
            // replace each other.
            val code = ReminderAlarms.code(stableId)
            ZubkoNotifications.notifySafely(
                applicationContext,
                code,
                ZubkoNotifications.buildNotification(
                    applicationContext, ZubkoNotifications.CHANNEL_REMINDERS, title, message, script, code
                )
            )
        }

        r.slots.forEach { slot ->
            if (!slot.enabled) return@forEach
            if (dueAndUnshown(slot.hour, slot.minute)) {
                showIfNotShown(
                    ReminderAlarms.stableIdForSlot(slot),
                    slot.title,
                    ReminderAlarms.messageForSlot(slot)
                )
            }
        }
        if (r.morningBrushEnabled && dueAndUnshown(r.morningBrushHour, r.morningBrushMinute)) {
            showIfNotShown(
                ReminderAlarms.ID_BRUSH_MORNING,
                "Jutarnje pranje zuba",
                "Dobro jutro! Vreme je da opereš zube i započneš dan sa osmehom. \uD83E\uDEA5"
            )
        }
        if (r.eveningBrushEnabled && dueAndUnshown(r.eveningBrushHour, r.eveningBrushMinute)) {
            showIfNotShown(
                ReminderAlarms.ID_BRUSH_EVENING,
                "Večernje pranje zuba",
                "Dobro veče! Operi zube pre spavanja i sačuvaj svoj osmeh. 🌙"
            )
        }
        return Result.success()
    }

    companion object {
        private const val WORK_NAME = "zubko_reminders"

        /** Idempotentno (KEEP): postojeći zakazani posao se ne menja. */
        fun ensureScheduled(context: Context) {
            // 15 minutes is WorkManager's minimum periodic interval, which matches the 0..14 due
            // window.
            val request = PeriodicWorkRequest.Builder(ReminderWorker::class.java, 15, TimeUnit.MINUTES).build()
            // With KEEP, a later call never replaces an already enqueued job, even if the request
            // changes.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                request
            )
        }
    }
}
