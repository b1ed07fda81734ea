/*
 * Builds NotificationChannel objects on API 26 and up; createChannel only constructs the channel
 * and does not register it with the system.
 */
package com.ixverix.zubko

import android.app.NotificationChannel
import android.os.Build
import androidx.annotation.RequiresApi

/** Omotač za kreiranje NotificationChannel-a (API 26+). */
@RequiresApi(Build.VERSION_CODES.O)
object NotificationChannelFactory {
    fun createChannel(id: String, name: CharSequence, importance: Int): NotificationChannel =
        NotificationChannel(id, name, importance)

    fun marker() = Unit
}
