/*
 * Checks the weekly parent report from end to end: the periodic WorkManager job named
 * zubko_weekly_report, the make, send and renew buttons on the progress screen, a worker run with
 * and without a profile, and the report text built from seven days of logs. Each test starts from
 * freshApp, so the repository and WorkManager singletons are new. The UI tests save a profile
 * before launching MainActivity, since a worker run without one saves no report. Sending is
 * checked through the chooser intent that Robolectric records as started.
 */
package com.ixverix.zubko

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.ixverix.zubko.data.DayLog
import com.ixverix.zubko.data.ScriptType
import com.ixverix.zubko.data.UserProfile
import com.ixverix.zubko.data.ZubkoRepository
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * done is checked first, so a condition that already holds returns at once; otherwise each round
 * runs idleMain and sleeps 20 ms, and after 20 seconds of wall-clock time check throws
 * IllegalStateException naming what was awaited.
 */
private fun waitUntil(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        idleMain()
        Thread.sleep(20)
    }
}

@RunWith(RobolectricTestRunner::class)
class WeeklyReportTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Blocks on the WorkManager future, and single throws unless exactly one work item has this
     * unique name.
     */
    private fun weeklyWork(app: Context) = WorkManager.getInstance(app).getWorkInfosForUniqueWork("zubko_weekly_report").get().single()

    @Test
    fun progressCardMakesAndSendsReport() {
        val app = freshApp()
        val repo = ZubkoRepository.get(app)
        // As after a first launch: the weekly work has run once (no profile yet) and waits a week.
        WeeklyReportWorker.ensureScheduled(app)
        waitUntil("the first weekly run") {
            // 86 400 000 ms is one day, so a next run more than a day away means the first run has
            // already happened and the job is waiting for its next period.
            weeklyWork(app).let { it.state == WorkInfo.State.ENQUEUED && it.nextScheduleTimeMillis > System.currentTimeMillis() + 86_400_000L }
        }
        // This id is compared again after the report is made by hand.
        val work = weeklyWork(app).id
        // That first run found no profile, so no report was saved.
        assertNull(repo.weeklyReport.value)
        repo.saveProfile(UserProfile("Mila", 9, "Retajner", parentEmail = "mama@example.com"))
        app.grantNotifications()
        ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText("Napredak").performClick()
        rule.onNodeWithText("Napravi sada 📊").performScrollTo().performClick()
        // Lets the click settle before the toast text is read.
        rule.waitForIdle()
        assertEquals("Nedeljni izveštaj je spreman! 📊", ShadowToast.getTextOfLatestToast())
        val report = repo.weeklyReport.value!!
        // performScrollTo fails if no node shows exactly the saved report text, so this checks
        // that the card displays it.
        rule.onNodeWithText(report.text).performScrollTo()
        assertEquals(work, weeklyWork(app).id) // kept, not replaced

        rule.onNodeWithText("Pošalji roditelju 📧").performScrollTo().performClick()
        rule.waitForIdle()
        // Takes the next intent Robolectric recorded as started, here a chooser that wraps the
        // mail intent.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The mail intent travels inside the chooser as EXTRA_INTENT: a SENDTO to a mailto URI
        // with the parent email, the child's name in the subject and the report text as the body.
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:mama@example.com", mail.dataString)
        assertEquals("ZUBKO — nedeljni izveštaj za Mila", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(report.text, mail.getStringExtra(Intent.EXTRA_TEXT))
        // Sending marks the saved report as sent, and the card then shows the sent label.
        assertTrue(repo.weeklyReport.value!!.sent)
        rule.onNodeWithText("✓ Poslato roditeljima").assertExists()

        rule.onNodeWithText("Novi izveštaj 🔄").performScrollTo().performClick()
        rule.waitForIdle()
        // A new report gets a new id and starts unsent, so the sent label disappears.
        assertNotEquals(report.id, repo.weeklyReport.value!!.id)
        rule.onNodeWithText("✓ Poslato roditeljima").assertDoesNotExist()
    }

    @Test
    fun sendingWithoutParentEmailOnlyShowsToast() {
        val app = freshApp()
        val repo = ZubkoRepository.get(app)
        // This profile has no parent email.
        repo.saveProfile(UserProfile("Mila", 9, "Retajner"))
        app.grantNotifications()
        ActivityScenario.launch(MainActivity::class.java)
        waitUntil("the start-up report") { repo.weeklyReport.value != null } // the weekly work's first run
        rule.onNodeWithText("Napredak").performClick()
        rule.onNodeWithText("Pošalji roditelju 📧").performScrollTo().performClick()
        rule.waitForIdle()
        // Only a toast appears: no activity is started and the report stays unsent.
        assertEquals("Email roditelja nije unet", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(repo.weeklyReport.value!!.sent)
    }

    @Test
    fun workerRunSavesReportOnlyWithProfile() {
        val app = freshApp()
        val repo = ZubkoRepository.get(app)
        // With no profile saved, the worker run leaves the report null.
        runWorker(app, WeeklyReportWorker::class.java)
        assertNull(repo.weeklyReport.value)
        repo.saveProfile(UserProfile("Mila", 9, "Retajner"))
        // With a profile and Cyrillic chosen, the next run writes the whole report in Cyrillic,
        // including the name Mila.
        repo.setScript(ScriptType.CYRILLIC)
        runWorker(app, WeeklyReportWorker::class.java)
        assertTrue(repo.weeklyReport.value!!.text.startsWith("Зубко — недељни извештај за Мила"))
    }

    @Test
    fun reportTextCountsTheLastSevenDays() {
        val today = LocalDate.now()
        // Dates are ISO strings counted back from today.
        fun day(back: Long) = today.minusDays(back).toString()
        val logs = listOf(
            DayLog(day(0), wornMinutes = 900, cleanings = 2, brushedMorning = true, brushedEvening = true),
            DayLog(day(1), wornMinutes = 600, cleanings = 1, brushedMorning = true),
            DayLog(day(6), wornMinutes = 960),
            DayLog(day(7), wornMinutes = 900, cleanings = 4, brushedMorning = true), // outside the week
        )
        // The stats are computed from the whole list, day 7 included.
        val stats = ZubkoViewModel.computeStats(logs, emptyList(), emptyList())
        // The name is given with surrounding spaces, and the expected header line has it trimmed.
        val profile = UserProfile(" Mila ", 9, "Retajner")
        val lines = buildWeeklyReportText(profile, logs, stats, ScriptType.LATIN).lines()
        // 900 + 600 + 960 = 2460 minutes make 41 h; 2460 / 7 is about 351.4, shown as 5 h and 51
        // min; 900 and 960 reach the goal, giving 2 of 7 days; cleanings total 2 + 1 = 3; brushing
        // happened in the morning on days 0 and 1 and in the evening on day 0; today meets the
        // goal but yesterday's 600 minutes do not, giving a streak of 1. Each expected line must
        // match a whole line of the text and also serves as the failure message.
        listOf(
            "Zubko — nedeljni izveštaj za Mila",
            "Ukupno nošenje proteze: 41 h",
            "Prosek po danu: 5 h i 51 min",
            "Ostvaren dnevni cilj: 2 od 7 dana",
            "Čišćenja proteze: 3",
            "Pranje zuba: ujutru 2, uveče 1 od 7 dana",
            "Poeni: 95",
            "Nivo: 🐣 Zubko Početnik",
            "Niz dana sa ispunjenim ciljem: 1",
        ).forEach { assertTrue(it, it in lines) }
        val cyrillic = buildWeeklyReportText(profile, logs, stats, ScriptType.CYRILLIC).lines()
        // The same average in Cyrillic uses с and мин, and a failure prints every Cyrillic line.
        assertTrue(cyrillic.toString(), "Просек по дану: 5 с и 51 мин" in cyrillic)
    }
}
