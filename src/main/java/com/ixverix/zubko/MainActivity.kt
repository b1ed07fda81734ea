/*
 * Entry activity that prepares background work before drawing the Compose UI. The notification
 * channels are created first so that later alarms and workers have channels to post to. On every
 * launch it re-registers the stored reminder and appointment alarms and ensures the periodic
 * workers are scheduled.
 */
package com.ixverix.zubko

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.ixverix.zubko.data.ZubkoRepository

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val repo = ZubkoRepository.get(applicationContext)
        ZubkoNotifications.createChannels(applicationContext, repo.script.value)
        // Setting the alarms again on each start restores them after anything that cleared them.
        ReminderAlarms.rescheduleAll(applicationContext)
        AppointmentAlarms.rescheduleAll(applicationContext)
        ReminderWorker.ensureScheduled(this)
        WeeklyReportWorker.ensureScheduled(this)
        setContent { ZubkoApp() }
    }
}
