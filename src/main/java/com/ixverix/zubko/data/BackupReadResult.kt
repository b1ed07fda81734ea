/*
 * Closed set of backup read outcomes: Ready carries a ZubkoBackup, while InvalidFile and
 * NewerVersion carry no data.
 */
package com.ixverix.zubko.data

sealed interface BackupReadResult {
    data class Ready(val backup: ZubkoBackup) : BackupReadResult
    object InvalidFile : BackupReadResult
    object NewerVersion : BackupReadResult
}
