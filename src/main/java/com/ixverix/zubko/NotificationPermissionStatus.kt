package com.ixverix.zubko

/**
 * Tri ishoda provere dozvole notifikacija, tako da se „jednom odbijeno" i
 * „trajno odbijeno" mogu razlikovati.
 */
enum class NotificationPermissionStatus {
    GRANTED,
    /**
     * Also returned before the first request, when no dialog has been shown yet.
     */
    DENIED_CAN_ASK,
    PERMANENTLY_DENIED,
}
