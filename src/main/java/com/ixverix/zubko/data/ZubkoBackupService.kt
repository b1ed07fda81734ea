/*
 * Builds a snapshot of the repository's current values, can embed smile photo files as Base64, and
 * writes the snapshot as JSON into the app cache. It also reads a backup back from a content URI
 * and validates it. On export, buildBackup produces the object and writeBackupFile then stores it.
 * On import, readFromUri checks the size, then parses the JSON, then checks the app name and
 * version. Failures come back as a null file or InvalidFile instead of being thrown.
 */
package com.ixverix.zubko.data

import android.content.Context
import android.net.Uri
import android.util.Base64
import java.io.File
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.Json

object ZubkoBackupService {
    const val APP_NAME = "Zubko"
    const val SUPPORTED_VERSION = 1
    /**
     * The import limit is 200 × 1024 × 1024 = 209,715,200 bytes.
     */
    private const val MAX_IMPORT_BYTES = 200L * 1024 * 1024
    /**
     * Unknown keys are ignored, so a same-version file carrying extra fields still parses.
     */
    private val json = Json { ignoreUnknownKeys = true }

    fun buildBackup(context: Context, repo: ZubkoRepository, includePhotos: Boolean): ZubkoBackup {
        val photos = if (includePhotos) readPhotoFiles(context, repo.photos.value) else emptyList()
        return ZubkoBackup(
            backupVersion = SUPPORTED_VERSION,
            appName = APP_NAME,
            exportedAt = OffsetDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
            profile = repo.profile.value,
            script = repo.script.value.name,
            goalMinutes = GOAL_MINUTES,
            reminders = repo.reminders.value,
            appointments = repo.appointments.value,
            sessionStart = repo.sessionStart.value,
            dayLogs = repo.dayLogs.value,
            weeklyReport = repo.weeklyReport.value,
            easterEggFound = repo.easterEggFound.value,
            bonusPoints = repo.bonusPoints.value,
            photos = photos
        )
    }

    private fun readPhotoFiles(context: Context, items: List<SmilePhoto>): List<SmilePhotoData> {
        val dir = File(context.filesDir, "smiles")
        return items.mapNotNull { item ->
            val f = File(dir, item.fileName)
            // A photo whose file is missing or fails to read is dropped, so the backup can list
            // fewer photos than the repository holds.
            if (!f.exists()) null else try {
                SmilePhotoData(
                    id = item.id,
                    dateMillis = item.dateMillis,
                    fileName = item.fileName,
                    note = item.note,
                    base64 = Base64.encodeToString(f.readBytes(), Base64.NO_WRAP)
                )
            } catch (_: Exception) {
                null
            }
        }
    }

    fun writeBackupFile(context: Context, backup: ZubkoBackup): File? = try {
        val dir = File(context.cacheDir, "backups").apply { mkdirs() }
        // Earlier backups are cleared first, so the folder keeps only the newest file; a second
        // export on the same day gets the same date-based name.
        dir.listFiles()?.forEach { it.delete() }
        val name = "zubko_backup_${LocalDate.now()}.json"
        File(dir, name).apply { writeText(json.encodeToString(ZubkoBackup.serializer(), backup)) }
    } catch (_: Exception) {
        null
    }

    fun readFromUri(context: Context, uri: Uri): BackupReadResult {
        val size = try {
            // The size stays -1 when the provider gives no descriptor, reports an unknown size, or
            // throws. Since -1 never exceeds the limit, such a file is still read.
            context.contentResolver.openFileDescriptor(uri, "r")?.use { it.statSize } ?: -1L
        } catch (_: Exception) {
            -1L
        }
        if (size > MAX_IMPORT_BYTES) return BackupReadResult.InvalidFile
        return try {
            val text = context.contentResolver.openInputStream(uri)?.use { it.readBytes().decodeToString() }
                ?: return BackupReadResult.InvalidFile
            val backup = json.decodeFromString(ZubkoBackup.serializer(), text)
            when {
                backup.appName != APP_NAME -> BackupReadResult.InvalidFile
                // For example, version 2 gives NewerVersion and version 0 gives InvalidFile; only
                // version 1 reaches Ready.
                backup.backupVersion > SUPPORTED_VERSION -> BackupReadResult.NewerVersion
                backup.backupVersion < SUPPORTED_VERSION -> BackupReadResult.InvalidFile
                else -> BackupReadResult.Ready(backup)
            }
        } catch (_: Exception) {
            // Stream, decoding and JSON errors all end up here.
            BackupReadResult.InvalidFile
        }
    }
}
