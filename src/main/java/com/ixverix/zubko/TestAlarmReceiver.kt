/*
 * Receives a broadcast and, if notifications are enabled, builds and posts one fixed test
 * notification on the appointments channel.
 */
package com.ixverix.zubko

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ixverix.zubko.data.ZubkoRepository

class TestAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val repo = ZubkoRepository.get(context)

        // Check if notifications are enabled
        if (!ZubkoNotifications.areNotificationsEnabled(context)) return

        val title = "Test obaveštenje 🔔"
        val body = "Sve radi! Zubko Tron može da te podseti kad god treba. 🦷✨"

        // The script is read from the repository when the broadcast arrives, so the notification
        // uses whatever value it holds then.
        val notif = ZubkoNotifications.buildNotification(
            context,
            ZubkoNotifications.CHANNEL_APPOINTMENTS,
            title,
            body,
            repo.script.value,
            TEST_NOTIF_ID
        )
        ZubkoNotifications.notifySafely(context, TEST_NOTIF_ID, notif)
    }

    companion object {
        /**
         * The same fixed id is used for both building and posting, on every broadcast.
         */
        private const val TEST_NOTIF_ID = 2099
    }
}
