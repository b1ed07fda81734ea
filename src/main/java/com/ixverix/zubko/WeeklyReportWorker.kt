/*
 * Builds and stores a parent-facing weekly summary in the background. ensureScheduled enqueues one
 * unique seven-day periodic job. Each run of doWork reads the repository's current profile, day
 * logs, photos, appointments, bonus points and easter-egg flag. It derives Stats from them through
 * ZubkoViewModel.computeStats and passes the stats with the logs to buildWeeklyReportText. The
 * resulting text is saved as a WeeklyReport whose id and date come from one timestamp.
 */
package com.ixverix.zubko

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.ixverix.zubko.data.DayLog
import com.ixverix.zubko.data.GOAL_MINUTES
import com.ixverix.zubko.data.ScriptType
import com.ixverix.zubko.data.Stats
import com.ixverix.zubko.data.UserProfile
import com.ixverix.zubko.data.WeeklyReport
import com.ixverix.zubko.data.ZubkoRepository
import com.ixverix.zubko.data.levelProgress
import com.ixverix.zubko.ui.formatMinutes
import com.ixverix.zubko.ui.toScript
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit

/**
 * Nedeljni WorkManager posao: kada profil postoji, pravi nedeljni izveštaj
 * i čuva ga kao trenutni, isto kao "Napravi sada".
 */
class WeeklyReportWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val repo = ZubkoRepository.get(applicationContext)
        // With no profile there is nothing to report; returning success rather than failure keeps
        // WorkManager from retrying, and the next period runs as usual.
        val profile = repo.profile.value ?: return Result.success()
        val stats = ZubkoViewModel.computeStats(
            repo.dayLogs.value.values, repo.photos.value, repo.appointments.value,
            repo.bonusPoints.value, repo.easterEggFound.value
        )
        // One reading feeds both the id suffix and dateMillis; for example, now = 42 gives the id
        // rep_42 and dateMillis 42.
        val now = System.currentTimeMillis()
        repo.saveWeeklyReport(
            WeeklyReport(
                id = "rep_$now",
                dateMillis = now,
                text = buildWeeklyReportText(profile, repo.dayLogs.value.values, stats, repo.script.value)
            )
        )
        return Result.success()
    }

    companion object {
        private const val WORK_NAME = "zubko_weekly_report"

        /** Idempotentno (KEEP): postojeći zakazani posao se ne menja. */
        fun ensureScheduled(context: Context) {
            // The job has no constraints or initial delay, so the first run can come soon after
            // enqueueing and later runs about every seven days.
            val request = PeriodicWorkRequest.Builder(WeeklyReportWorker::class.java, 7, TimeUnit.DAYS).build()
            // KEEP leaves an already enqueued job with this name untouched, so calling this on
            // every start does not reset its period.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                request
            )
        }
    }
}

/** Plain text for the parent about the child's last 7 days (today included), in the given script. */
fun buildWeeklyReportText(
    profile: UserProfile,
    logs: Collection<DayLog>,
    stats: Stats,
    script: ScriptType
): String {
    // LocalDate.now() uses the system default zone, so the seven-day window follows the device's
    // calendar day.
    val today = LocalDate.now()
    // If several logs share a date, associateBy keeps the last one.
    val byDate = logs.associateBy { it.date }
    // Builds seven ISO date keys from six days ago up to today, oldest first. A day with no log
    // becomes DayLog(date), so every count below still spans seven days.
    val days = (6 downTo 0).map { today.minusDays(it.toLong()).toString() }.map { byDate[it] ?: DayLog(it) }
    val total = days.sumOf { it.wornMinutes }
    // levelProgress returns a pair; only its first element, the current level, is used here.
    val level = levelProgress(stats.points).first
    // The pattern prints day and month without leading zeros and ends with a dot.
    val dateFormat = DateTimeFormatter.ofPattern("d.M.yyyy.")
    // The whole text is passed through toScript(script) at the end, so the fixed labels follow the
    // chosen script as well as the formatMinutes output.
    return buildString {
        append("Zubko — nedeljni izveštaj za ").append(profile.name.trim()).append('\n')
        append("Period: ").append(today.minusDays(6).format(dateFormat)).append(" – ").append(today.format(dateFormat)).append("\n\n")
        append("Ukupno nošenje proteze: ").append(formatMinutes(total, script)).append('\n')
        // This is integer division by a fixed 7, not by the days that have logs; for example, 100
        // total minutes gives 14 per day.
        append("Prosek po danu: ").append(formatMinutes(total / 7, script)).append('\n')
        // A day counts when its worn minutes reach GOAL_MINUTES or more.
        append("Ostvaren dnevni cilj: ").append(days.count { it.wornMinutes >= GOAL_MINUTES }).append(" od 7 dana\n")
        append("Čišćenja proteze: ").append(days.sumOf { it.cleanings }).append('\n')
        append("Pranje zuba: ujutru ").append(days.count { it.brushedMorning })
            .append(", uveče ").append(days.count { it.brushedEvening }).append(" od 7 dana\n")
        append("Poeni: ").append(stats.points).append('\n')
        append("Nivo: ").append(level.emoji).append(' ').append(level.title).append('\n')
        append("Niz dana sa ispunjenim ciljem: ").append(stats.currentStreak).append('\n')
    }.toScript(script)
}
