/*
 * Keeps the app's user data in one private SharedPreferences file and mirrors each piece in a
 * StateFlow. This data is the profile, per-day logs, appointments, photo entries, reminders,
 * weekly report, script choice, discovery flag, bonus points and an open wearing session. Each
 * flow is seeded from its stored value when get builds the single instance. Most mutators set the
 * flow first and then write the matching key with apply. Wearing time goes from startWearing or
 * stopWearing through addWearingMinutes into mutateLog, which rewrites the whole day-log map.
 * importBackup clears the preferences and rebuilds every value from a backup.
 */
package com.ixverix.zubko.data

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.io.File
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json

/**
 * Local store. Everything persists in SharedPreferences as JSON and is exposed
 * as reactive [StateFlow]s.
 */
class ZubkoRepository private constructor(context: Context) {

    /**
     * The application context is kept rather than the caller's context, so the long-lived
     * singleton holds no activity; it is used here only for filesDir.
     */
    private val appContext = context.applicationContext
    private val prefs: SharedPreferences = appContext.getSharedPreferences("zubko_data", Context.MODE_PRIVATE)
    /**
     * These fields must be declared before the state flows below, because property initializers
     * run top to bottom and the read helpers need prefs and json. ignoreUnknownKeys lets stored
     * JSON that has extra fields still decode instead of falling back to defaults.
     */
    private val json = Json { ignoreUnknownKeys = true }

    // ---------- state ----------
    private val _profile = MutableStateFlow(readProfile())
    val profile: StateFlow<UserProfile?> = _profile.asStateFlow()

    private val _dayLogs = MutableStateFlow(readDayLogs())
    val dayLogs: StateFlow<Map<String, DayLog>> = _dayLogs.asStateFlow()

    private val _appointments = MutableStateFlow(readAppointments())
    val appointments: StateFlow<List<Appointment>> = _appointments.asStateFlow()

    private val _photos = MutableStateFlow(readPhotos())
    val photos: StateFlow<List<SmilePhoto>> = _photos.asStateFlow()

    private val _reminders = MutableStateFlow(readReminders())
    val reminders: StateFlow<ReminderSettings> = _reminders.asStateFlow()

    private val _weeklyReport = MutableStateFlow(readWeeklyReport())
    val weeklyReport: StateFlow<WeeklyReport?> = _weeklyReport.asStateFlow()

    private val _script = MutableStateFlow(readScript())
    val script: StateFlow<ScriptType> = _script.asStateFlow()

    /** Persisted easter-egg discovery flag. */
    private val _easterEggFound = MutableStateFlow(prefs.getBoolean(KEY_EASTER_EGG, false))
    val easterEggFound: StateFlow<Boolean> = _easterEggFound.asStateFlow()

    /** Bonus points earned by hidden discoveries. */
    private val _bonusPoints = MutableStateFlow(prefs.getInt(KEY_BONUS_POINTS, 0))
    val bonusPoints: StateFlow<Int> = _bonusPoints.asStateFlow()

    /** Millis when the current wearing session started, or null. */
    private val _sessionStart = MutableStateFlow(prefs.getLong(KEY_SESSION_START, -1L).let { if (it <= 0L) null else it })
    /**
     * The stored long uses -1 (the default when absent), or any value at or below zero, to mean no
     * session, because null cannot be stored as a long.
     */
    val sessionStart: StateFlow<Long?> = _sessionStart.asStateFlow()

    /**
     * Holds the ISO date (todayKey format) on which the session began. settleStaleSession and
     * effectiveWornMinutes compare it with today to decide whether the session still counts live.
     */
    private val _sessionDate = MutableStateFlow(prefs.getString(KEY_SESSION_DATE, null))
    val sessionDate: StateFlow<String?> = _sessionDate.asStateFlow()

    /**
     * This block is declared after the session flows, so settleStaleSession sees their loaded
     * values rather than nulls.
     */
    init {
        settleStaleSession()
    }

    // ---------- profile ----------
    fun saveProfile(profile: UserProfile) {
        // A createdAtMillis of zero marks a profile that has not been stamped yet; it gets the
        // current time once, and later saves keep that value.
        val toSave = if (profile.createdAtMillis == 0L) {
            profile.copy(createdAtMillis = System.currentTimeMillis())
        } else profile
        _profile.value = toSave
        prefs.edit().putString(KEY_PROFILE, json.encodeToString(UserProfile.serializer(), toSave)).apply()
    }

    // ---------- wearing session ----------
    fun startWearing() {
        // A second start while a session is open is ignored, so the original start time is kept.
        if (_sessionStart.value != null) return
        val now = System.currentTimeMillis()
        _sessionStart.value = now
        _sessionDate.value = todayKey()
        prefs.edit()
            .putLong(KEY_SESSION_START, now)
            .putString(KEY_SESSION_DATE, todayKey())
            .apply()
    }

    fun stopWearing() {
        // Does nothing without an open session; otherwise it credits the elapsed time to the day
        // logs and then clears the session.
        val start = _sessionStart.value ?: return
        addWearingMinutes(start, System.currentTimeMillis())
        clearSession()
    }

    /** Distributes [since, until] across day buckets so midnight crossings don't overcount a day. */
    private fun addWearingMinutes(since: Long, until: Long) {
        // Each pass covers cursor to the next local midnight or until, whichever is first. For
        // example, 23:30 to 00:45 gives 30 minutes on the first date and 45 on the next. If until
        // is not after since, nothing is added.
        var cursor = since.coerceAtLeast(0L)
        while (cursor < until) {
            val date = Instant.ofEpochMilli(cursor).atZone(ZoneId.systemDefault()).toLocalDate()
            val nextMidnight = date.plusDays(1).atStartOfDay(ZoneId.systemDefault())
                .toInstant().toEpochMilli()
            val segmentEnd = minOf(until, nextMidnight)
            // Integer division drops the partial minute of each segment separately, so a segment
            // under 60 seconds adds nothing.
            val minutes = ((segmentEnd - cursor) / 60000L).toInt()
            if (minutes > 0) mutateLog(date.toString()) {
                // Accumulate this segment's minutes with whatever was already logged that day.
                val merged = (it.wornMinutes + minutes).coerceAtMost(1440)
                it.copy(wornMinutes = merged)
            }
            cursor = segmentEnd
        }
    }

    /** Tap to clean a tube. Capped at 5 per day. */
    fun addCleaning(): Boolean {
        // A missing log counts as zero cleanings. When the count has reached
        // MAX_CLEANINGS_PER_DAY, it returns false without writing anything.
        val today = _dayLogs.value[todayKey()]
        if ((today?.cleanings ?: 0) >= MAX_CLEANINGS_PER_DAY) return false
        mutateLog(todayKey()) { it.copy(cleanings = it.cleanings + 1) }
        return true
    }

    /** Marks today's morning or evening brushing as done. */
    fun setBrushingDone(morning: Boolean) {
        // This only ever sets a flag to true, so calling it again leaves the log unchanged in
        // value.
        mutateLog(todayKey()) {
            if (morning) it.copy(brushedMorning = true) else it.copy(brushedEvening = true)
        }
    }

    /** Closes a session still open when the repository is created. */
    private fun settleStaleSession() {
        // A session started today stays open across a process restart and keeps counting; one left
        // open from an earlier day (no longer counted live) is credited up to the moment of creation.
        val start = _sessionStart.value ?: return
        if (_sessionDate.value == todayKey()) return
        // Attribute the elapsed time up to now, then end the session.
        addWearingMinutes(start, System.currentTimeMillis())
        clearSession()
    }

    /**
     * Both flows and both keys are cleared together, so a later read never sees a start without a
     * date or a date without a start.
     */
    private fun clearSession() {
        _sessionStart.value = null
        _sessionDate.value = null
        prefs.edit().remove(KEY_SESSION_START).remove(KEY_SESSION_DATE).apply()
    }

    /**
     * The map is copied before the change so the flow receives a new map that differs from the old
     * one; mutating the current map in place would make old and new equal and suppress emission.
     */
    private fun mutateLog(date: String, transform: (DayLog) -> DayLog) {
        val map = _dayLogs.value.toMutableMap()
        // A date with no log yet starts from DayLog defaults before the transform runs.
        val current = map[date] ?: DayLog(date = date)
        map[date] = transform(current)
        _dayLogs.value = map
        // The whole map is re-encoded on every change, not just the touched day.
        prefs.edit().putString(KEY_DAY_LOGS, json.encodeToString(DayLogMapSerializer, map)).apply()
    }

    // ---------- appointments ----------
    fun addAppointment(dateMillis: Long, note: String) {
        // The id comes from the current clock in millis and is the only key used by
        // markAppointmentAttended and deleteAppointment.
        val item = Appointment(
            id = "apt_" + System.currentTimeMillis(),
            dateMillis = dateMillis,
            note = note
        )
        // The list stays sorted by date ascending; sortedBy is stable, so equal dates keep
        // insertion order.
        val list = (_appointments.value + item).sortedBy { it.dateMillis }
        _appointments.value = list
        persistAppointments()
    }

    fun markAppointmentAttended(id: String) {
        // An unknown id leaves the list unchanged, though it is still written again.
        _appointments.value = _appointments.value.map {
            if (it.id == id) it.copy(attended = true) else it
        }
        persistAppointments()
    }

    fun deleteAppointment(id: String) {
        _appointments.value = _appointments.value.filterNot { it.id == id }
        persistAppointments()
    }

    /**
     * Writes whatever the flow currently holds, so callers set the flow before calling it.
     */
    private fun persistAppointments() {
        prefs.edit().putString(KEY_APPOINTMENTS, json.encodeToString(AppointmentListSerializer, _appointments.value)).apply()
    }

    // ---------- smile photos ----------
    fun addSmilePhoto(fileName: String, note: String = "") {
        val item = SmilePhoto(
            id = "ph_" + System.currentTimeMillis(),
            dateMillis = System.currentTimeMillis(),
            fileName = fileName,
            note = note
        )
        // New photos are prepended, so the list is newest first in insertion order.
        _photos.value = listOf(item) + _photos.value
        prefs.edit().putString(KEY_PHOTOS, json.encodeToString(SmilePhotoListSerializer, _photos.value)).apply()
    }

    fun deleteSmilePhoto(id: String) {
        // An unknown id returns before touching the file or the list.
        val target = _photos.value.find { it.id == id } ?: return
        // Remove the underlying file too.
        try {
            // A false return or an exception from delete is ignored, and the entry is removed from
            // the list either way.
            File(File(appContext.filesDir, "smiles"), target.fileName).delete()
        } catch (e: Exception) {
        }
        _photos.value = _photos.value.filterNot { it.id == id }
        prefs.edit().putString(KEY_PHOTOS, json.encodeToString(SmilePhotoListSerializer, _photos.value)).apply()
    }

    // ---------- reminders ----------
    fun updateReminders(settings: ReminderSettings) {
        _reminders.value = settings
        prefs.edit().putString(KEY_REMINDERS, json.encodeToString(ReminderSettings.serializer(), settings)).apply()
    }

    // ---------- script ----------
    fun setScript(value: ScriptType) {
        _script.value = value
        // Stored by enum name; readScript maps it back with valueOf and falls back to LATIN on an
        // unknown name.
        prefs.edit().putString(KEY_SCRIPT, value.name).apply()
    }

    // ---------- easter egg ----------
    /** Records the discovery and adds 25 bonus points, once. Returns true if newly discovered. */
    fun discoverEasterEgg(): Boolean {
        // The flag makes this once-only: later calls return false and add no points.
        if (_easterEggFound.value) return false
        _easterEggFound.value = true
        val newBonus = _bonusPoints.value + EASTER_EGG_POINTS
        _bonusPoints.value = newBonus
        prefs.edit()
            .putBoolean(KEY_EASTER_EGG, true)
            .putInt(KEY_BONUS_POINTS, newBonus)
            .apply()
        return true
    }

    // ---------- weekly report ----------
    fun saveWeeklyReport(report: WeeklyReport) {
        _weeklyReport.value = report
        prefs.edit().putString(KEY_WEEKLY_REPORT, json.encodeToString(WeeklyReport.serializer(), report)).apply()
    }

    fun markReportSent() {
        // Without a saved report there is nothing to mark.
        val current = _weeklyReport.value ?: return
        val updated = current.copy(sent = true)
        _weeklyReport.value = updated
        prefs.edit().putString(KEY_WEEKLY_REPORT, json.encodeToString(WeeklyReport.serializer(), updated)).apply()
    }

    // ---------- backup import ----------
    /** Replaces all data with the backup's; photo files are written back under filesDir/smiles. */
    fun importBackup(backup: ZubkoBackup) {
        val dir = File(appContext.filesDir, "smiles")
        // The photo folder is wiped and refilled before the preferences are cleared, so only the
        // backup's photos remain on disk.
        dir.deleteRecursively()
        dir.mkdirs()
        val photos = backup.photos.map {
            // File(...).name keeps only the last path component of the stored name, so each
            // decoded photo is written directly inside dir.
            File(dir, File(it.fileName).name).writeBytes(Base64.decode(it.base64, Base64.NO_WRAP))
            SmilePhoto(it.id, it.dateMillis, File(it.fileName).name, it.note)
        }
        // commit runs synchronously, so the clear finishes before the apply writes below put the
        // new values into the emptied file.
        prefs.edit().clear().commit()
        // saveProfile also stamps createdAtMillis when it is zero. Without a profile, only the
        // flow is reset, because the key is already gone.
        backup.profile?.let { saveProfile(it) } ?: run { _profile.value = null }
        // A missing or unknown script name falls back to LATIN, and that value is persisted.
        setScript(backup.script?.let { runCatching { ScriptType.valueOf(it) }.getOrNull() } ?: ScriptType.LATIN)
        updateReminders(backup.reminders ?: ReminderSettings())
        _appointments.value = backup.appointments.sortedBy { it.dateMillis }
        persistAppointments()
        _photos.value = photos
        prefs.edit().putString(KEY_PHOTOS, json.encodeToString(SmilePhotoListSerializer, photos)).apply()
        _dayLogs.value = backup.dayLogs
        prefs.edit().putString(KEY_DAY_LOGS, json.encodeToString(DayLogMapSerializer, backup.dayLogs)).apply()
        // The flow is set directly so a null report clears it; saveWeeklyReport runs only when one
        // exists.
        _weeklyReport.value = backup.weeklyReport
        backup.weeklyReport?.let { saveWeeklyReport(it) }
        _easterEggFound.value = backup.easterEggFound
        _bonusPoints.value = backup.bonusPoints
        prefs.edit().putBoolean(KEY_EASTER_EGG, backup.easterEggFound).putInt(KEY_BONUS_POINTS, backup.bonusPoints).apply()
        val start = backup.sessionStart
        _sessionStart.value = start
        // The session is restored without settleStaleSession, and its date is derived from the
        // start time in the current zone. A null start leaves both keys absent after the clear.
        _sessionDate.value = start?.let { Instant.ofEpochMilli(it).atZone(ZoneId.systemDefault()).toLocalDate().toString() }
        if (start != null) prefs.edit().putLong(KEY_SESSION_START, start).putString(KEY_SESSION_DATE, _sessionDate.value).apply()
    }

    // ---------- raw load helpers ----------
    private fun readProfile(): UserProfile? = try {
        prefs.getString(KEY_PROFILE, null)?.let {
            json.decodeFromString(UserProfile.serializer(), it)
        }
    } catch (e: Exception) {
        null
    }

    private fun readDayLogs(): Map<String, DayLog> = try {
        prefs.getString(KEY_DAY_LOGS, null)?.let { json.decodeFromString(DayLogMapSerializer, it) }.orEmpty()
    } catch (e: Exception) {
        emptyMap()
    }

    private fun readAppointments(): List<Appointment> = try {
        prefs.getString(KEY_APPOINTMENTS, null)?.let { json.decodeFromString(AppointmentListSerializer, it) }.orEmpty()
    } catch (e: Exception) {
        emptyList()
    }

    private fun readPhotos(): List<SmilePhoto> = try {
        prefs.getString(KEY_PHOTOS, null)?.let { json.decodeFromString(SmilePhotoListSerializer, it) }.orEmpty()
    } catch (e: Exception) {
        emptyList()
    }

    private fun readReminders(): ReminderSettings = try {
        prefs.getString(KEY_REMINDERS, null)?.let { json.decodeFromString(ReminderSettings.serializer(), it) }
            ?: ReminderSettings()
    } catch (e: Exception) {
        ReminderSettings()
    }

    private fun readWeeklyReport(): WeeklyReport? = try {
        prefs.getString(KEY_WEEKLY_REPORT, null)?.let { json.decodeFromString(WeeklyReport.serializer(), it) }
    } catch (e: Exception) {
        null
    }

    private fun readScript(): ScriptType = try {
        prefs.getString(KEY_SCRIPT, null)?.let { ScriptType.valueOf(it) } ?: ScriptType.LATIN
    } catch (e: Exception) {
        ScriptType.LATIN
    }

    companion object {
        /**
         * These strings are the stored key names; renaming one makes previously saved data
         * unreadable under the new name.
         */
        private const val KEY_PROFILE = "profile"
        private const val KEY_DAY_LOGS = "day_logs"
        private const val KEY_APPOINTMENTS = "appointments"
        private const val KEY_PHOTOS = "photos"
        private const val KEY_REMINDERS = "reminders"
        private const val KEY_WEEKLY_REPORT = "weekly_report"
        private const val KEY_SCRIPT = "script"
        private const val KEY_EASTER_EGG = "easter_egg_found"
        private const val KEY_BONUS_POINTS = "bonus_points"
        private const val KEY_SESSION_START = "session_start"
        private const val KEY_SESSION_DATE = "session_date"

        @Volatile private var instance: ZubkoRepository? = null

        /**
         * Double-checked locking: the volatile field makes a published instance visible to other
         * threads, and the second check inside synchronized stops two instances being built. Only
         * the first caller's context is used.
         */
        fun get(context: Context): ZubkoRepository = instance ?: synchronized(this) {
            instance ?: ZubkoRepository(context).also { instance = it }
        }
    }
}
