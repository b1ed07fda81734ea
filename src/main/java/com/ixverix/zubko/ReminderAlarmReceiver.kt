package com.ixverix.zubko

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ixverix.zubko.data.ZubkoRepository

class ReminderAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val repository = ZubkoRepository.get(context)
        val currentReminders = repository.reminders.value

        // Both the app toggle and the system setting must be on. Returning here also skips
        // re-arming, so the daily chain stops until it is scheduled again elsewhere.
        if (!currentReminders.notificationsEnabled ||
            !ZubkoNotifications.areNotificationsEnabled(context)
        ) return

        val stableId = intent.getStringExtra(ReminderAlarms.EXTRA_STABLE_ID)
        val title = intent.getStringExtra(ReminderAlarms.EXTRA_TITLE)
        val message = intent.getStringExtra(ReminderAlarms.EXTRA_MESSAGE)
        // An alarm missing any extra is dropped without re-arming.
        if (stableId == null || title == null || message == null) return

        val prefs = context.getSharedPreferences("zubko_notif", Context.MODE_PRIVATE)
        // Isti podsetnik se ne prikazuje dvaput za isti ključ.
        val shownKey = ReminderAlarms.shownKey(stableId)
        // Only the last shown key is stored, so only an immediate repeat is suppressed. A repeat
        // still re-arms below.
        val repeat = prefs.getString(LAST_SHOWN_KEY, null) == shownKey
        // The key is saved before notifying, so a failed notify still counts as shown.
        prefs.edit().putString(LAST_SHOWN_KEY, shownKey).apply()

        val notificationId = ReminderAlarms.code(stableId)
        if (!repeat) ZubkoNotifications.notifySafely(
            context = context,
            id = notificationId,
            notification = ZubkoNotifications.buildNotification(
                context = context,
                channelId = ZubkoNotifications.CHANNEL_REMINDERS,
                title = title,
                message = message,
                script = repository.script.value,
                requestCode = notificationId
            )
        )

        // Custom slots are checked before the fixed morning and evening ids. A matching but
        // disabled slot falls through to those checks.
        val slot = currentReminders.slots.firstOrNull {
            ReminderAlarms.stableIdForSlot(it) == stableId
        }
        if (slot?.enabled == true) {
            // Re-armed with the slot's current time and text, so edits apply from the next firing.
            ReminderAlarms.scheduleDaily(
                context = context,
                stableId = stableId,
                hour = slot.hour,
                minute = slot.minute,
                title = slot.title,
                message = ReminderAlarms.messageForSlot(slot)
            )
            return
        }

        // The fixed reminders re-arm with built-in texts, not the intent extras.
        if (stableId == ReminderAlarms.ID_BRUSH_MORNING && currentReminders.morningBrushEnabled) {
            ReminderAlarms.scheduleDaily(
                context = context,
                stableId = stableId,
                hour = currentReminders.morningBrushHour,
                minute = currentReminders.morningBrushMinute,
                title = "Jutarnje pranje zuba",
                message = "Dobro jutro! Vreme je da opereš zube i započneš dan sa osmehom. 🪥"
            )
            return
        }

        if (stableId == ReminderAlarms.ID_BRUSH_EVENING && currentReminders.eveningBrushEnabled) {
            ReminderAlarms.scheduleDaily(
                context = context,
                stableId = stableId,
                hour = currentReminders.eveningBrushHour,
                minute = currentReminders.eveningBrushMinute,
                title = "Večernje pranje zuba",
                message = "Dobro veče! Operi zube pre spavanja i sačuvaj svoj osmeh. 🌙"
            )
        }
    }

    private companion object {
        const val LAST_SHOWN_KEY = "last_shown"
    }
}
