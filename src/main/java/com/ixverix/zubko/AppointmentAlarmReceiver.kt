/*
 * Posts the notification for a fired appointment alarm. It stays silent when the app's own setting
 * or the system has notifications turned off. It also stays silent when either extra is missing.
 * The stable id picks both the notification id and its tap request code, so a repeat alarm for the
 * same slot replaces the earlier notification.
 */
package com.ixverix.zubko

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ixverix.zubko.data.ZubkoRepository

class AppointmentAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val repo = ZubkoRepository.get(context)
        if (!repo.reminders.value.notificationsEnabled) return
        if (!ZubkoNotifications.areNotificationsEnabled(context)) return
        // A missing extra ends the broadcast quietly with no notification and no error.
        val stableId = intent.getStringExtra(ReminderAlarms.EXTRA_STABLE_ID) ?: return
        val message = intent.getStringExtra(KEY_MESSAGE) ?: return
        val notification = ZubkoNotifications.buildNotification(
            context = context,
            channelId = ZubkoNotifications.CHANNEL_APPOINTMENTS,
            title = "Zubko termin \uD83D\uDDD3\uFE0F",
            message = message,
            script = repo.script.value,
            requestCode = ReminderAlarms.code(stableId),
        )
        // This uses the same code as the request code above, so the notification id and its tap
        // intent stay paired per appointment slot.
        ZubkoNotifications.notifySafely(context, ReminderAlarms.code(stableId), notification)
    }

    companion object {
        private const val KEY_MESSAGE = "message"
    }
}
