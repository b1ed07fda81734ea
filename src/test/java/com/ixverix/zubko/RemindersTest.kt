/*
 * Tests notification scheduling and delivery. Covered: the reminders screen switching and retiming
 * daily alarms, the notification-permission card, appointment alarms added and removed from the
 * UI, and the alarm receivers and ReminderWorker posting or holding back notifications. Also
 * covered are the time rules of ReminderAlarms.nextOccurrence and
 * AppointmentAlarms.triggerTimesFor. The top-level helpers look up scheduled alarms by receiver
 * class and request code through Robolectric shadows, and run one WorkManager job to completion.
 * Request codes come from ReminderAlarms.code of each daily id, so the key set of alarms() shows
 * exactly which reminders are armed.
 */
package com.ixverix.zubko

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.ixverix.zubko.ReminderAlarms.ID_BRUSH_EVENING
import com.ixverix.zubko.ReminderAlarms.ID_BRUSH_MORNING
import com.ixverix.zubko.ReminderAlarms.ID_CLEAN
import com.ixverix.zubko.ReminderAlarms.ID_PUT_ON
import com.ixverix.zubko.ReminderAlarms.ID_REMOVE
import com.ixverix.zubko.ReminderAlarms.code
import com.ixverix.zubko.data.ReminderSlot
import com.ixverix.zubko.data.ScriptType
import com.ixverix.zubko.data.UserProfile
import com.ixverix.zubko.data.ZubkoRepository
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The five daily reminder ids armed by default settings. Their codes are compared against
 * scheduled request codes.
 */
private val DAILY = listOf(ID_PUT_ON, ID_REMOVE, ID_CLEAN, ID_BRUSH_MORNING, ID_BRUSH_EVENING)

/**
 * Shadow of the app's AlarmManager, used to list scheduled alarms and fire them.
 */
internal fun Context.alarmShadow() = shadowOf(getSystemService(AlarmManager::class.java))

/** Scheduled alarms aimed at [receiver], by request code. */
internal fun Context.alarms(receiver: Class<*>) = alarmShadow().scheduledAlarms
    .filter { shadowOf(it.operation).savedIntent.component?.className == receiver.name }
    .associateBy { shadowOf(it.operation).requestCode }

internal val Context.nm get() = getSystemService(NotificationManager::class.java)!!

/**
 * Every notification currently posted. Tests call cancelAll on nm first when they need to check
 * that nothing new appears.
 */
internal fun Context.posted() = shadowOf(nm).allNotifications

/**
 * Casts the Context to Application, so it only works on the app context, and grants
 * POST_NOTIFICATIONS through its shadow.
 */
internal fun Context.grantNotifications() = shadowOf(this as android.app.Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

/**
 * Runs the tasks queued on the main looper, so broadcasts and main-thread work complete before
 * assertions.
 */
internal fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Runs [worker] once on the app's WorkManager and waits (20 s at most) until it has finished. */
internal fun runWorker(app: Context, worker: Class<out ListenableWorker>): WorkInfo {
    val request = OneTimeWorkRequest.Builder(worker).build()
    val wm = WorkManager.getInstance(app)
    wm.enqueue(request)
    val end = System.currentTimeMillis() + 20_000
    while (true) {
        val info = wm.getWorkInfoById(request.id).get()!!
        // When the 20 s run out, the last WorkInfo is returned even if unfinished, so callers
        // check its state instead of hanging.
        if (info.state.isFinished || System.currentTimeMillis() > end) return info
        idleMain() // the worker is started on the main thread
        Thread.sleep(20)
    }
}

/**
 * Epoch millis of a local date and time in the JVM default zone, which inZone can switch.
 */
private fun millis(date: LocalDate, hour: Int, minute: Int = 0) =
    date.atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

/**
 * Swaps the default TimeZone for the duration of body and restores it in finally, even when an
 * assertion throws.
 */
private fun inZone(id: String, body: () -> Unit) {
    val saved = TimeZone.getDefault()
    TimeZone.setDefault(TimeZone.getTimeZone(id))
    try { body() } finally { TimeZone.setDefault(saved) }
}

@RunWith(RobolectricTestRunner::class)
class RemindersTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Saving a profile first makes MainActivity open on the home screen rather than onboarding.
     */
    private fun launchHome(app: Context): ActivityScenario<MainActivity> {
        ZubkoRepository.get(app).saveProfile(UserProfile(name = "Mila", age = 9, braceType = "Retajner"))
        return ActivityScenario.launch(MainActivity::class.java)
    }

    @Test
    fun remindersScreenChangesRescheduleAlarms() {
        val app = freshApp()
        app.grantNotifications()
        launchHome(app)
        assertEquals("Podsetnici", app.nm.getNotificationChannel("zubko-reminders").name)
        assertEquals("Termini kod ortodonta", app.nm.getNotificationChannel("zubko-appointments").name)
        // Default settings arm all five daily alarms.
        assertEquals(DAILY.map(::code).toSet(), app.alarms(ReminderAlarmReceiver::class.java).keys)

        rule.onNodeWithText("Podsetnici").performScrollTo().performClick()
        // Toggleable nodes are addressed by index: 0 is the master switch, 1 the put-on slot and 5
        // evening brushing, per the inline notes. Reordering the screen shifts these indices.
        val switches = rule.onAllNodes(isToggleable())
        switches[1].performScrollTo().performClick() // "Stavi protezu" off
        switches[5].performScrollTo().performClick() // evening brushing off
        rule.waitForIdle()
        // Two switches off leave exactly the other three alarms, so each switch reschedules at
        // once.
        assertEquals(listOf(ID_REMOVE, ID_CLEAN, ID_BRUSH_MORNING).map(::code).toSet(), app.alarms(ReminderAlarmReceiver::class.java).keys)

        // A new time for "Očisti protezu" from the time picker: 14:00 -> 16:00.
        rule.onNodeWithText("14:00").performScrollTo().performClick()
        rule.onNodeWithContentDescription("4 o'clock").performClick()
        rule.onNodeWithText("Sačuvaj").performClick()
        rule.waitForIdle()
        // Saving the picked time must store 16:00 in the clean slot and move that slot's alarm to
        // nextOccurrence(16, 0).
        val clean = ZubkoRepository.get(app).reminders.value.slots.first { it.id == "clean" }
        assertEquals(16 to 0, clean.hour to clean.minute)
        assertEquals(ReminderAlarms.nextOccurrence(16, 0), app.alarms(ReminderAlarmReceiver::class.java)[code(ID_CLEAN)]!!.triggerAtTime)

        // With the master switch off no reminder alarm remains, even though some slot switches are
        // still on.
        switches[0].performScrollTo().performClick() // everything off
        rule.waitForIdle()
        assertTrue(app.alarms(ReminderAlarmReceiver::class.java).isEmpty())
    }

    @Test
    fun permissionCardAsksForNotifications() {
        val app = freshApp()
        val scenario = launchHome(app)
        // Takes the pending permission request and replies with the extras read by the
        // RequestMultiplePermissions contract. A result of 0 means granted and -1 means denied.
        fun answer(granted: Boolean) = scenario.onActivity {
            val asked = shadowOf(it).nextStartedActivityForResult.intent
            if (granted) app.grantNotifications()
            shadowOf(it).receiveResult(asked, Activity.RESULT_OK, Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(Manifest.permission.POST_NOTIFICATIONS))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(if (granted) 0 else -1)))
        }
        answer(false) // the request made at start
        // After the denial the card is visible. Pressing "Dozvoli" must request exactly
        // POST_NOTIFICATIONS, and granting hides the card.
        rule.onNodeWithText("Zakaži termin").performScrollTo().performClick()
        rule.onNodeWithText("Dozvoli notifikacije").assertExists()
        rule.onNodeWithText("Dozvoli").performClick()
        scenario.onActivity {
            assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(it).lastRequestedPermission.requestedPermissions.toList())
        }
        answer(true)
        rule.onNodeWithText("Dozvoli notifikacije").assertDoesNotExist()
    }

    // West of UTC the date picker's UTC midnight falls on the previous local day.
    @Test
    fun appointmentsFromHomeAreScheduledAndCancelled() = inZone("America/Los_Angeles") {
        val app = freshApp()
        app.grantNotifications()
        val repo = ZubkoRepository.get(app)
        // Three days ahead at 10:00, the week-before trigger is already past and the filter drops
        // it. That leaves the day-before 09:00 trigger and the appointment time.
        val near = millis(LocalDate.now().plusDays(3), 10)
        repo.addAppointment(near, "Prvi")
        launchHome(app)
        val receiver = AppointmentAlarmReceiver::class.java
        assertEquals(AppointmentAlarms.triggerTimesFor(near).filter { it > System.currentTimeMillis() }.toSet(),
            app.alarms(receiver).values.map { it.triggerAtTime }.toSet())
        rule.onNodeWithText("Podsetnici").performScrollTo().performClick()
        rule.onNodeWithText("Zakaži novi termin", substring = true).performScrollTo().performClick()
        rule.onNode(hasSetTextAction()).performTextInput("Kontrola")
        rule.onNodeWithText("Potvrdi").performClick()
        rule.waitForIdle()
        val added = repo.appointments.value.first { it.note == "Kontrola" }
        // The expected day is the UTC calendar date seven days from now, at 09:00 local. So the
        // app must use the picker's UTC date rather than convert its midnight into the local zone.
        val pickedDay = Instant.now().plusMillis(7 * 86_400_000L).atZone(ZoneOffset.UTC).toLocalDate()
        assertEquals(millis(pickedDay, 9), added.dateMillis)
        val all = (AppointmentAlarms.triggerTimesFor(near) + AppointmentAlarms.triggerTimesFor(added.dateMillis))
            .filter { it > System.currentTimeMillis() }
        assertEquals(all.toSet(), app.alarms(receiver).values.map { it.triggerAtTime }.toSet())

        // Marking the second appointment held cancels its alarms, leaving only the first one's.
        // computeStats credits 30 points for it.
        rule.onAllNodesWithContentDescription("Označi kao održano")[1].performScrollTo().performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Održani termini 🦷").assertExists()
        assertEquals(30, ZubkoViewModel.computeStats(emptyList(), emptyList(), repo.appointments.value).points)
        assertEquals(AppointmentAlarms.triggerTimesFor(near).filter { it > System.currentTimeMillis() }.toSet(),
            app.alarms(receiver).values.map { it.triggerAtTime }.toSet())
        // Deleting the first appointment leaves only the held one in the repository and no
        // appointment alarms.
        rule.onAllNodesWithContentDescription("Obriši termin")[0].performScrollTo().performClick()
        rule.waitForIdle()
        assertEquals(listOf(added.id), repo.appointments.value.map { it.id })
        assertTrue(app.alarms(receiver).isEmpty())
    }

    @Test
    fun homeAppointmentCardCountsDays() {
        val app = freshApp()
        val repo = ZubkoRepository.get(app)
        repo.addAppointment(millis(LocalDate.now().plusDays(5), 12), "")
        launchHome(app)
        // Five days ahead at noon reads "za 5 dana", tomorrow reads "sutra!", and now reads
        // "danas! 🎉". The card updates without a relaunch and switches to each nearer appointment
        // as it is added.
        rule.onNodeWithText("za 5 dana").performScrollTo().assertExists()
        repo.addAppointment(millis(LocalDate.now().plusDays(1), 12), "")
        rule.onNodeWithText("sutra!").performScrollTo().assertExists()
        repo.addAppointment(System.currentTimeMillis(), "")
        rule.onNodeWithText("danas! 🎉").performScrollTo().assertExists()
    }

    @Test
    fun reminderAlarmPostsOnceAndArmsNextDay() {
        val app = freshApp()
        app.grantNotifications()
        ZubkoRepository.get(app).setScript(ScriptType.CYRILLIC)
        // Recreating the channels for Cyrillic renames them, as the "Подсетници" check shows.
        ZubkoNotifications.createChannels(app, ScriptType.CYRILLIC)
        assertEquals("Подсетници", app.nm.getNotificationChannel("zubko-reminders").name)
        ReminderAlarms.rescheduleAll(app)
        val am = app.alarmShadow()
        // Firing each daily alarm once gives five notifications. The put-on one uses the reminders
        // channel, carries the Cyrillic title and text, and its content intent opens MainActivity.
        for (id in DAILY) {
            val alarm = app.alarms(ReminderAlarmReceiver::class.java)[code(id)]!!
            am.fireAlarm(alarm)
            idleMain()
        }
        val posted = app.posted()
        assertEquals(5, posted.size)
        val putOn = posted.first { it.extras.getString("android.title") == "Стави протезу" }
        assertEquals("zubko-reminders", putOn.channelId)
        assertEquals("Време је да ставиш протезу! Зубко Трон те чека. 🦷", putOn.extras.getString("android.text"))
        assertEquals(MainActivity::class.java.name, shadowOf(putOn.contentIntent).savedIntent.component!!.className)
        // Firing does not leave a slot unarmed: all five codes are still scheduled afterwards.
        assertEquals(DAILY.map(::code).toSet(), app.alarms(ReminderAlarmReceiver::class.java).keys)

        // The same reminder again the same day (as after ReminderWorker showed it first): not posted
        // twice, and tomorrow's alarm is still armed.
        app.nm.cancelAll()
        val evening = app.alarms(ReminderAlarmReceiver::class.java)[code(ID_BRUSH_EVENING)]!!
        am.fireAlarm(evening)
        idleMain()
        assertTrue(app.posted().isEmpty())
        // The next evening alarm is at nextOccurrence(21, 0), so evening brushing defaults to
        // 21:00.
        assertEquals(ReminderAlarms.nextOccurrence(21, 0), app.alarms(ReminderAlarmReceiver::class.java)[code(ID_BRUSH_EVENING)]?.triggerAtTime)
    }

    @Test
    fun appointmentAlarmPostsItsMessage() {
        val app = freshApp()
        app.grantNotifications()
        // For an appointment three days ahead, times[1] is the day-before trigger, and its message
        // speaks of tomorrow.
        val times = AppointmentAlarms.triggerTimesFor(System.currentTimeMillis() + 3 * 86_400_000L)
        AppointmentAlarms.scheduleForAppointment(app, "a1", times)
        app.alarmShadow().fireAlarm(app.alarms(AppointmentAlarmReceiver::class.java).values.single { it.triggerAtTime == times[1] })
        idleMain()
        val posted = app.posted().single()
        assertEquals("zubko-appointments", posted.channelId)
        assertEquals("Zubko termin 🗓️", posted.extras.getString("android.title"))
        assertEquals("Sutra je termin kod ortodonta! Ne zaboravi protezu! 🦷", posted.extras.getString("android.text"))
    }

    @Test
    fun scheduleTestPostsTestNotification() {
        val app = freshApp()
        app.grantNotifications()
        ReminderAlarms.scheduleTest(app)
        // scheduleTest arms exactly one alarm aimed at TestAlarmReceiver, and firing it posts the
        // test notification.
        app.alarmShadow().fireAlarm(app.alarms(TestAlarmReceiver::class.java).values.single())
        idleMain()
        assertEquals("Test obaveštenje 🔔", app.posted().single().extras.getString("android.title"))
    }

    @Test
    fun receiversPostNothingWhileNotificationsOff() {
        val app = freshApp()
        val repo = ZubkoRepository.get(app)
        repo.addAppointment(System.currentTimeMillis() + 3 * 86_400_000L, "")
        ReminderAlarms.rescheduleAll(app)
        AppointmentAlarms.rescheduleAll(app)
        ReminderAlarms.scheduleTest(app)
        // The saved intents are broadcast directly, bypassing alarm timing, to exercise every
        // receiver under three conditions.
        val intents = app.alarmShadow().scheduledAlarms.map { shadowOf(it.operation).savedIntent }
        fun deliverAll() = intents.forEach { app.sendBroadcast(it) }.also { idleMain() }
        deliverAll() // no permission
        // From here the in-app switch is off. The system-level switch is then turned off and on
        // again to separate the two conditions.
        repo.updateReminders(repo.reminders.value.copy(notificationsEnabled = false))
        app.grantNotifications()
        shadowOf(app.nm).setNotificationsEnabled(false)
        deliverAll() // app switched off by the system
        assertTrue(app.posted().isEmpty())
        shadowOf(app.nm).setNotificationsEnabled(true)
        deliverAll() // in-app switch off: only the test notification
        assertEquals(listOf("Test obaveštenje 🔔"), app.posted().map { it.extras.getString("android.title") })
    }

    @Test
    fun alarmTimeRules() {
        // Now is 08:00:30 on day 10. 09:15 is still ahead that day, while 08:00 has passed by 30 s
        // and 07:59 by a minute, so both move to day 11. With seconds zeroed, 08:00 equals now and
        // still moves to day 11.
        val now = LocalDateTime.of(2026, 3, 10, 8, 0, 30)
        fun at(d: Int, h: Int, m: Int) = LocalDateTime.of(2026, 3, d, h, m).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        assertEquals(at(10, 9, 15), ReminderAlarms.nextOccurrence(9, 15, now))
        assertEquals(at(11, 8, 0), ReminderAlarms.nextOccurrence(8, 0, now))
        assertEquals(at(11, 8, 0), ReminderAlarms.nextOccurrence(8, 0, now.withSecond(0)))
        assertEquals(at(11, 7, 59), ReminderAlarms.nextOccurrence(7, 59, now))
        // Friday 13 March 14:30: the Friday before and Thursday at 09:00, then the appointment itself.
        assertEquals(listOf(at(6, 9, 0), at(12, 9, 0), at(13, 14, 30)), AppointmentAlarms.triggerTimesFor(at(13, 14, 30)))
    }

    @Test
    fun reminderWorkerPostsDueRemindersOnce() {
        // Real clock: the due slot never reaches back past midnight; the other two are not due
        // whether or not they wrap around it.
        val now = LocalTime.now()
        val app = freshApp()
        app.grantNotifications()
        val repo = ZubkoRepository.get(app)
        fun slot(id: String, t: LocalTime) = ReminderSlot(id, id, t.hour, t.minute)
        // put_on is up to five minutes back (fewer just after midnight), clean is five minutes
        // ahead and take_off twenty back. Only put_on gets posted, so a slot in the future or
        // twenty minutes past is not due. Brushing is off so that only these slots count.
        repo.updateReminders(repo.reminders.value.copy(
            slots = listOf(slot("put_on", now.minusMinutes(minOf(5, now.toSecondOfDay() / 60).toLong())), slot("clean", now.plusMinutes(5)), slot("take_off", now.minusMinutes(20))),
            morningBrushEnabled = false, eveningBrushEnabled = false, notificationsEnabled = false,
        ))
        // With notificationsEnabled false the worker posts nothing.
        runWorker(app, ReminderWorker::class.java)
        assertTrue(app.posted().isEmpty())
        repo.updateReminders(repo.reminders.value.copy(notificationsEnabled = true))
        // Once enabled, the worker succeeds and posts only put_on. Its title is the id, because
        // slot() uses the id as its label too.
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker(app, ReminderWorker::class.java).state)
        assertEquals(listOf("put_on"), app.posted().map { it.extras.getString("android.title") })
        app.nm.cancelAll()
        // After cancelAll a second run posts nothing, so a reminder the worker has shown is not
        // posted again.
        runWorker(app, ReminderWorker::class.java)
        assertTrue(app.posted().isEmpty())
    }
}
