/*
 * Exposes the repository's state flows to the UI and derives today's wear time, stats, badges and
 * the next appointment by combining them, each started eagerly in viewModelScope so that `.value`
 * is already current when an action reads it. User actions write through the repository and then
 * set a one-shot toast message. Actions that touch appointments or reminders also cancel or
 * reschedule alarms after the write. Backup export, read and import do their file and repository
 * work on the IO dispatcher and report back through callbacks. The companion turns logs, photos
 * and appointments into points and streaks.
 */
package com.ixverix.zubko

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.ixverix.zubko.data.Appointment
import com.ixverix.zubko.data.BackupReadResult
import com.ixverix.zubko.data.DayLog
import com.ixverix.zubko.data.GOAL_MINUTES
import com.ixverix.zubko.data.MAX_CLEANINGS_PER_DAY
import com.ixverix.zubko.data.ReminderSettings
import com.ixverix.zubko.data.ReminderSlot
import com.ixverix.zubko.data.ScriptType
import com.ixverix.zubko.data.SmilePhoto
import com.ixverix.zubko.data.Stats
import com.ixverix.zubko.data.UserProfile
import com.ixverix.zubko.data.WeeklyReport
import com.ixverix.zubko.data.ZubkoBackup
import com.ixverix.zubko.data.ZubkoBackupService
import com.ixverix.zubko.data.ZubkoRepository
import com.ixverix.zubko.data.todayKey
import com.ixverix.zubko.data.weekKey
import java.io.File
import java.time.LocalDate
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ZubkoViewModel(app: Application) : AndroidViewModel(app) {

    private val repo: ZubkoRepository = ZubkoRepository.get(app)

    // ---- Raw data ----
    val profile: StateFlow<UserProfile?> = repo.profile
    val dayLogs: StateFlow<Map<String, DayLog>> = repo.dayLogs
    val appointments: StateFlow<List<Appointment>> = repo.appointments
    val photos: StateFlow<List<SmilePhoto>> = repo.photos
    val reminders: StateFlow<ReminderSettings> = repo.reminders
    val sessionStart: StateFlow<Long?> = repo.sessionStart
    val sessionDate: StateFlow<String?> = repo.sessionDate

    /**
     * Holds at most one pending message until the UI calls consumeToast. Because a StateFlow drops
     * a value equal to the current one, the same text set twice without a consume in between is
     * delivered only once.
     */
    private val _toast = MutableStateFlow<String?>(null)
    val toast: StateFlow<String?> = _toast.asStateFlow()

    fun consumeToast() { _toast.value = null }

    // ---- Live clock ----
    val nowMillis: StateFlow<Long> = sessionStart.transformLatest(ZubkoViewModelNowMillisClosure())
        .stateIn(viewModelScope, SharingStarted.Eagerly, System.currentTimeMillis())

    // ---- Derived: today ----
    val todayLog: StateFlow<DayLog> =
        combine(dayLogs, sessionStart, sessionDate, ZubkoViewModelTodayLogClosure())
            .stateIn(viewModelScope, SharingStarted.Eagerly, DayLog(todayKey()))

    /**
     * nowMillis is one of the inputs, so this value is recomputed on every clock emission as well
     * as on log and session changes. It reads 0 until the first combination.
     */
    val wornMinutesToday: StateFlow<Int> =
        combine(dayLogs, sessionStart, sessionDate, nowMillis, ZubkoViewModelWornMinutesTodayClosure())
            .stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    // ---- Derived: streaks, points, badges ----
    val stats: StateFlow<Stats> =
        combine(dayLogs, photos, appointments, repo.bonusPoints, repo.easterEggFound, ZubkoViewModelStatsClosure())
            .stateIn(viewModelScope, SharingStarted.Eagerly, Stats())

    /**
     * Recomputed whenever either stats or the day logs change.
     */
    val unlockedBadgeIds: StateFlow<Set<String>> =
        stats.combine(dayLogs, ZubkoViewModelUnlockedBadgeIdsClosure())
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    /**
     * Picks the earliest unattended appointment by dateMillis, or null when none is left. The
     * dayLogs value is ignored here; combining it only makes the result refresh whenever a day log
     * changes.
     */
    val nextAppointment: StateFlow<Appointment?> =
        appointments.combine(dayLogs) { list, _ ->
            list.filter { !it.attended }.minByOrNull { it.dateMillis }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val weeklyReport: StateFlow<WeeklyReport?> = repo.weeklyReport
    val script: StateFlow<ScriptType> = repo.script
    val easterEggFound: StateFlow<Boolean> = repo.easterEggFound

    // ---- Easter egg celebration trigger (false -> true on first discovery only) ----
    private val _easterEggCelebration = MutableStateFlow(false)
    /**
     * Set to true only when repo.discoverEasterEgg reports a first discovery. It stays true until
     * the UI calls consumeEasterEggCelebration.
     */
    val easterEggCelebration: StateFlow<Boolean> = _easterEggCelebration.asStateFlow()

    fun consumeEasterEggCelebration() { _easterEggCelebration.value = false }

    /**
     * A wearing session is running exactly when a start time is stored. startWearing and
     * stopWearing use this to ignore repeated taps.
     */
    val isWearing: Boolean get() = sessionStart.value != null

    // ==========================
    // Actions
    // ==========================

    fun saveProfile(profile: UserProfile) = repo.saveProfile(profile)

    /**
     * Does nothing until a profile exists. It reads the current snapshots of logs, stats and
     * script rather than waiting for fresh emissions.
     */
    fun generateWeeklyReport() {
        val p = profile.value ?: return
        val report = buildWeeklyReportText(
            profile = p,
            logs = dayLogs.value.values,
            stats = stats.value,
            script = script.value
        )
        repo.saveWeeklyReport(
            WeeklyReport(
                id = "rep_" + System.currentTimeMillis(),
                dateMillis = System.currentTimeMillis(),
                text = report
            )
        )
        _toast.value = "Nedeljni izveštaj je spreman! 📊"
    }

    fun markReportSent() = repo.markReportSent()

    fun setScript(script: ScriptType) = repo.setScript(script)

    fun startWearing() {
        if (isWearing) return
        repo.startWearing()
        _toast.value = "Super! Zubko Tron broji tvoje minute. 🦷"
    }

    fun stopWearing() {
        if (!isWearing) return
        repo.stopWearing()
        _toast.value = "Bravo! Minute smo sačuvali. 👏"
    }

    /**
     * When the repository reports that no cleaning was added, no toast is shown. Otherwise today's
     * count is read back, and reaching MAX_CLEANINGS_PER_DAY switches to the message saying the
     * denture is done for the day.
     */
    fun addCleaning() {
        if (!repo.addCleaning()) return
        val after = repo.dayLogs.value[todayKey()]?.cleanings ?: 0
        _toast.value = when {
            after >= MAX_CLEANINGS_PER_DAY -> "Sjajno! Proteza je danas već čista. Vidimo se sutra! ✨"
            else -> "Blistavo čista proteza! ✨"
        }
    }

    fun markBrushingDone(morning: Boolean) {
        repo.setBrushingDone(morning)
        _toast.value = if (morning) "Sjajno jutro! Zubići blistaju ✨🦷" else "Lepo spavaj sa čistim osmehom 🌙✨"
    }

    fun onEasterEggDiscovered() {
        if (repo.discoverEasterEgg()) {
            _easterEggCelebration.value = true
            _toast.value = "Pronašao/la si Zubko Tronovo tajno iznenađenje! Osvojio/la si 25 poena! 🎉"
        } else {
            _toast.value = "Već si pronašao/la ovo tajno iznenađenje! 🤫"
        }
    }

    /**
     * After storing, every appointment alarm is rescheduled, not only the new one.
     */
    fun addAppointment(dateMillis: Long, note: String) {
        repo.addAppointment(dateMillis, note)
        AppointmentAlarms.rescheduleAll(getApplication())
        _toast.value = "Termin je zabeležen! 🗓️"
    }

    /**
     * Only this appointment's alarm is cancelled, because an attended visit needs no reminder.
     */
    fun markAppointmentAttended(id: String) {
        repo.markAppointmentAttended(id)
        AppointmentAlarms.cancelForAppointment(getApplication(), id)
        _toast.value = "Bravo! +30 poena za posetu zubaru. 🦷"
    }

    /**
     * The repository removes the entry and its pending alarm is cancelled by the same id.
     */
    fun deleteAppointment(id: String) {
        repo.deleteAppointment(id)
        AppointmentAlarms.cancelForAppointment(getApplication(), id)
    }

    fun addSmilePhoto(fileName: String, note: String = "") {
        repo.addSmilePhoto(fileName, note)
        _toast.value = "Novi osmeh je u dnevniku! 📸"
    }

    fun deleteSmilePhoto(id: String) = repo.deleteSmilePhoto(id)

    /**
     * The settings are stored first and then all reminder alarms are rescheduled. The three
     * helpers below all route through here, so every reminder change reschedules.
     */
    fun updateReminders(settings: ReminderSettings) {
        repo.updateReminders(settings)
        ReminderAlarms.rescheduleAll(getApplication())
    }

    /**
     * Replaces the slot with the same id. If no id matches, the list is unchanged but is still
     * saved and the alarms are still rescheduled.
     */
    fun updateSlot(slot: ReminderSlot) {
        val cur = reminders.value
        val updated = cur.slots.map { if (it.id == slot.id) slot else it }
        updateReminders(cur.copy(slots = updated))
    }

    /**
     * Changes only the morning trio or only the evening trio of enabled, hour and minute. The
     * other trio is kept as it is.
     */
    fun updateBrushing(morning: Boolean, hour: Int, minute: Int, enabled: Boolean) {
        val cur = reminders.value
        val updated = if (morning) cur.copy(morningBrushEnabled = enabled, morningBrushHour = hour, morningBrushMinute = minute)
        else cur.copy(eveningBrushEnabled = enabled, eveningBrushHour = hour, eveningBrushMinute = minute)
        updateReminders(updated)
    }

    fun setNotificationsEnabled(enabled: Boolean) {
        updateReminders(reminders.value.copy(notificationsEnabled = enabled))
    }

    // ==========================
    // Data transfer
    // ==========================

    val hasExistingData: Boolean
        get() = profile.value != null || dayLogs.value.isNotEmpty() || photos.value.isNotEmpty() ||
            appointments.value.isNotEmpty()

    /**
     * Both building the backup and writing the file run on IO. onResult then runs back in
     * viewModelScope with whatever file writeBackupFile returned, which may be null.
     */
    fun exportBackup(includePhotos: Boolean, onResult: (File?) -> Unit) {
        val app: Application = getApplication()
        viewModelScope.launch {
            val file = withContext(Dispatchers.IO) {
                ZubkoBackupService.writeBackupFile(app, ZubkoBackupService.buildBackup(app, repo, includePhotos))
            }
            onResult(file)
        }
    }

    /**
     * Only a Ready result passes the backup on. An invalid file or one from a newer version sets
     * its toast and calls onResult with null, so the caller always hears back exactly once.
     */
    fun readBackup(uri: Uri, onResult: (ZubkoBackup?) -> Unit) {
        val app: Application = getApplication()
        viewModelScope.launch {
            when (val result = withContext(Dispatchers.IO) { ZubkoBackupService.readFromUri(app, uri) }) {
                is BackupReadResult.Ready -> onResult(result.backup)
                BackupReadResult.InvalidFile -> {
                    _toast.value = "Ovaj fajl nije ispravan Zubko backup. 😕"
                    onResult(null)
                }
                BackupReadResult.NewerVersion -> {
                    _toast.value = "Backup je iz novije verzije Zubka. Ažuriraj aplikaciju pa pokušaj ponovo."
                    onResult(null)
                }
            }
        }
    }

    /**
     * The cancelling must happen before the import, on the caller's thread, while appointments
     * still lists the old ids. After the import, both alarm sets are rebuilt from the restored
     * data, and onDone runs last.
     */
    fun applyImport(backup: ZubkoBackup, onDone: () -> Unit) {
        val app: Application = getApplication()
        // The replaced appointments' alarms go with them.
        appointments.value.forEach { AppointmentAlarms.cancelForAppointment(app, it.id) }
        viewModelScope.launch {
            withContext(Dispatchers.IO) { repo.importBackup(backup) }
            ReminderAlarms.rescheduleAll(app)
            AppointmentAlarms.rescheduleAll(app)
            _toast.value = "Podaci su uvezeni! 🎉"
            onDone()
        }
    }

    // ==========================
    // Stats computation
    // ==========================
    companion object {
        /**
         * Points per log are min(cleanings, MAX_CLEANINGS_PER_DAY) × 5, plus 20 when wornMinutes
         * reaches GOAL_MINUTES. totalCleanings is uncapped, so a day above the cap adds its full
         * count there but earns only the capped points. Each distinct photo week earns 25, so
         * three photos across two weeks give 50. Each attended appointment earns 30, and
         * bonusPoints is added unchanged. An empty input yields 0 points plus the bonus.
         */
        fun computeStats(
            logs: Collection<DayLog>,
            photos: List<SmilePhoto>,
            appointments: List<Appointment>,
            bonusPoints: Int = 0,
            easterEggFound: Boolean = false
        ): Stats {
            var points = 0
            var totalCleanings = 0
            var fullDays = 0

            for (log in logs) {
                totalCleanings += log.cleanings
                points += min(log.cleanings, MAX_CLEANINGS_PER_DAY) * 5
                if (log.wornMinutes >= GOAL_MINUTES) { // full-day goal achieved
                    fullDays += 1
                    points += 20
                }
            }

            // Smile photos: +25 points per distinct week with a photo
            val photoWeeks = photos.map { weekKey(it.dateMillis) }.filter { it.isNotEmpty() }
            points += photoWeeks.distinct().size * 25

            val attended = appointments.count { it.attended }
            points += attended * 30

            points += bonusPoints

            // Only goal days count toward streaks. Cleanings and photos have no effect on them.
            val (current, longest) = currentAndBestStreak(logs)

            return Stats(
                points = points,
                currentStreak = current,
                bestStreak = longest,
                goalDays = fullDays,
                totalCleanings = totalCleanings,
                photoCount = photos.size,
                attendedAppointments = attended,
                easterEggFound = easterEggFound
            )
        }

        /** Streak = consecutive days that reached the full-day wearing goal. */
        private fun currentAndBestStreak(logs: Collection<DayLog>): Pair<Int, Int> {
            // Goal days whose date fails LocalDate.parse are dropped rather than failing the whole
            // computation. The set also merges any duplicate dates.
            val goodDays = logs.filter { it.wornMinutes >= GOAL_MINUTES }
                .mapNotNull { runCatching { LocalDate.parse(it.date) }.getOrNull() }
                .toSet()
            if (goodDays.isEmpty()) return 0 to 0

            var best = 0
            var run = 0
            var prev: LocalDate? = null
            // Dates are walked in ascending order, and the run resets to 1 at every gap. For goal
            // days on the 1st, 2nd, 3rd and 5th, the runs are 1, 2, 3, 1, giving best = 3.
            for (d in goodDays.sorted()) {
                run = if (prev != null && prev.plusDays(1) == d) run + 1 else 1
                if (run > best) best = run
                prev = d
            }

            // Current streak counts back from today (or yesterday if today not yet logged)
            var cursor = LocalDate.now()
            // A today that has not reached the goal yet does not break the streak. If today is the
            // 10th and only the 8th and 9th are goal days, counting starts at the 9th and current
            // = 2. The check uses LocalDate.now() in the device's default time zone.
            if (!goodDays.contains(cursor)) cursor = cursor.minusDays(1)
            var current = 0
            while (goodDays.contains(cursor)) {
                current += 1
                cursor = cursor.minusDays(1)
            }
            return current to best
        }

        /**
         * Builds the view model with the Application taken from the creation extras. checkNotNull
         * throws IllegalStateException if APPLICATION_KEY is absent.
         */
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                ZubkoViewModel(checkNotNull(this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]))
            }
        }
    }
}
