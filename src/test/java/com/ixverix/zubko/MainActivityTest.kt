/*
 * Launches MainActivity under Robolectric and checks what startup does with and without a saved
 * profile. With no profile the onboarding greeting is shown, and the app creates both notification
 * channels, schedules five alarms and enqueues one request under each of two unique WorkManager
 * names. With a saved profile the user's name appears on screen. Each test builds its own app with
 * freshApp() before launching.
 */
package com.ixverix.zubko

import android.app.AlarmManager
import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import androidx.test.core.app.ActivityScenario
import androidx.work.WorkManager
import com.ixverix.zubko.data.UserProfile
import com.ixverix.zubko.data.ZubkoRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * An empty compose rule hosts no activity of its own; it attaches to whatever ActivityScenario
     * launches, so each test starts MainActivity itself.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun freshInstallShowsOnboardingWelcome() {
        val app = freshApp()
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Zdravo! Ja sam Zubko Tron 🤖").assertIsDisplayed()
        }
        val notifications = app.getSystemService(NotificationManager::class.java)!!
        assertNotNull(notifications.getNotificationChannel("zubko-reminders"))
        assertNotNull(notifications.getNotificationChannel("zubko-appointments"))
        // Three daily slots and the two brushing reminders are on by default.
        assertEquals(5, shadowOf(app.getSystemService(AlarmManager::class.java)!!).scheduledAlarms.size)
        // Exactly one WorkInfo under each unique name shows that startup enqueues the reminder
        // work and the weekly-report work once, not a duplicate of either.
        val work = WorkManager.getInstance(app)
        assertEquals(1, work.getWorkInfosForUniqueWork("zubko_reminders").get().size)
        assertEquals(1, work.getWorkInfosForUniqueWork("zubko_weekly_report").get().size)
    }

    @Test
    fun savedProfileShowsHomeWithName() {
        val app = freshApp()
        // The profile is saved before launch so MainActivity starts with it. Substring matching
        // passes whether the name stands alone or sits inside a longer text.
        ZubkoRepository.get(app).saveProfile(UserProfile(name = "Mila", age = 9, braceType = "Retajner"))
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Mila", substring = true).assertIsDisplayed()
        }
    }
}
