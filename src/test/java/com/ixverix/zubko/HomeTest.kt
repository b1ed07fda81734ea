/*
 * Covers the home screen's daily actions and the scoring rules behind them. The UI tests launch
 * MainActivity over a repository seeded with a profile. After each tap they check toasts, visible
 * labels and the repository's state flows. The session tests use reflection to rewind a running
 * session or to drop the singleton, so a restart can be replayed from raw SharedPreferences. The
 * last two tests call ZubkoViewModel.computeStats, levelProgress and badgeUnlocked directly with
 * hand-built logs and stats.
 */
package com.ixverix.zubko

import android.app.Application
import android.content.Context
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import com.ixverix.zubko.data.Appointment
import com.ixverix.zubko.data.Badges
import com.ixverix.zubko.data.BadgeDef
import com.ixverix.zubko.data.DayLog
import com.ixverix.zubko.data.SmilePhoto
import com.ixverix.zubko.data.Stats
import com.ixverix.zubko.data.UserProfile
import com.ixverix.zubko.data.ZubkoRepository
import com.ixverix.zubko.data.badgeUnlocked
import com.ixverix.zubko.data.levelProgress
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * Robolectric runs the activity on the JVM; the empty compose rule attaches to whichever activity
 * ActivityScenario launches.
 */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private fun homeWithProfile(): Pair<Application, ZubkoRepository> {
        val app = freshApp()
        val repo = ZubkoRepository.get(app)
        repo.saveProfile(UserProfile(name = "Mila", age = 9, braceType = "Retajner", parentEmail = "mama@mail.rs"))
        return app to repo
    }

    /**
     * Returns null when no toast has been shown yet.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    @Test
    fun wearButtonStartsAndStopsSessionAndKeepsItsMinutes() {
        val (_, repo) = homeWithProfile()
        ActivityScenario.launch(MainActivity::class.java).use {
            // performScrollTo runs first because the button may sit outside the visible part of a
            // scrolling layout.
            rule.onNodeWithText("Nosim protezu", substring = true).performScrollTo().performClick()
            rule.onNodeWithText("Skidam protezu", substring = true).assertIsDisplayed()
            rule.onNodeWithText("Proteza je kod tebe! 🙌").assertExists()
            // The session began 20 minutes ago (test-only: the repository's private start).
            @Suppress("UNCHECKED_CAST")
            val start = ZubkoRepository::class.java.getDeclaredField("_sessionStart")
                .apply { isAccessible = true }.get(repo) as MutableStateFlow<Long?>
            // Moves the start 20 minutes and one second back; the extra second keeps the
            // whole-minute count at 20 rather than 19.
            start.value = System.currentTimeMillis() - 20 * 60_000L - 1_000L
            // The shown minutes refresh over time, so the test waits up to five seconds for the 20
            // min label.
            rule.waitUntil(5_000) { rule.onAllNodesWithText("20 min").fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithText("Skidam protezu", substring = true).performScrollTo().performClick()
            rule.onNodeWithText("Nosim protezu", substring = true).assertIsDisplayed()
            assertEquals("Bravo! Minute smo sačuvali. 👏", toast())
            // Stopping the session clears its start in the repository.
            assertNull(repo.sessionStart.value)
            // Split over midnight if the test runs just after it; the total is kept either way.
            assertEquals(20, repo.dayLogs.value.values.sumOf { it.wornMinutes })
        }
    }

    @Test
    fun cleaningStopsAtFiveAndBrushingIsMarked() {
        val (_, repo) = homeWithProfile()
        ActivityScenario.launch(MainActivity::class.java).use {
            // Each of the first four cleanings shows the normal toast.
            repeat(4) {
                rule.onNodeWithText("+5 poena").performScrollTo().performClick()
                rule.waitForIdle()
                assertEquals("Blistavo čista proteza! ✨", toast())
            }
            // The fifth cleaning reaches the daily cap, so the toast changes and the button
            // switches to its done label.
            rule.onNodeWithText("+5 poena").performScrollTo().performClick()
            rule.waitForIdle()
            assertEquals("Sjajno! Proteza je danas već čista. Vidimo se sutra! ✨", toast())
            rule.onNodeWithText("Proteza je čista! ✓").assertExists()
            // Tapping the done button adds nothing: points stay at 5 × 5 = 25.
            rule.onNodeWithText("Vidimo se sutra! ✨").performScrollTo().performClick()
            rule.onNodeWithText("⭐ 25 poena").assertExists()
            // The repository itself refuses a sixth cleaning, returns false, and keeps the count
            // at 5.
            assertFalse(repo.addCleaning())
            assertEquals(5, repo.dayLogs.value.values.single().cleanings)

            // A marked Urađeno button disappears, so index 0 hits the first remaining one each
            // time.
            rule.onAllNodesWithText("Urađeno")[0].performScrollTo().performClick()
            rule.onAllNodesWithText("Urađeno")[0].performScrollTo().performClick()
            rule.onNodeWithText("Urađeno").assertDoesNotExist()
            val log = repo.dayLogs.value.values.single()
            assertTrue(log.brushedMorning && log.brushedEvening)
        }
    }

    @Test
    fun antennaTapFindsEasterEggOnce() {
        val (_, repo) = homeWithProfile()
        ActivityScenario.launch(MainActivity::class.java).use {
            val zubko = "Zubko Tron, maskota aplikacije"
            // Taps at 12% of the mascot's height, near its top, where the test expects the hidden
            // spot.
            fun tapAntenna() = rule.onNodeWithContentDescription(zubko)
                .performTouchInput { click(Offset(width / 2f, height * 0.12f)) }
            tapAntenna()
            rule.onNodeWithText("Tajno iznenađenje! 🎉").assertIsDisplayed()
            // The first find shows the overlay and a toast and adds a 25-point bonus.
            assertEquals("Pronašao/la si Zubko Tronovo tajno iznenađenje! Osvojio/la si 25 poena! 🎉", toast())
            rule.onNodeWithText("⭐ 25 poena").assertExists()
            // Tapping the hint text dismisses the overlay.
            rule.onNodeWithText("Dodirni bilo gde da nastaviš").performClick()
            rule.onNodeWithText("Tajno iznenađenje! 🎉").assertDoesNotExist()

            // A second tap only shows a toast: no overlay returns and bonusPoints stays at 25.
            tapAntenna()
            rule.waitForIdle()
            assertEquals("Već si pronašao/la ovo tajno iznenađenje! 🤫", toast())
            rule.onNodeWithText("Tajno iznenađenje! 🎉").assertDoesNotExist()
            rule.onNodeWithText("⭐ 25 poena").assertExists()
            assertEquals(25, repo.bonusPoints.value)

            rule.onNodeWithText("Nagrade").performClick()
            // After the find, the rewards tab reports one earned badge out of 13.
            rule.onNodeWithText("1 od 13 osvojeno").assertExists()
        }
    }

    @Test
    fun openSessionIsSettledAtStartAndSplitAtMidnight() {
        val app = freshApp()
        // Local midnight today, in epoch milliseconds.
        val midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val yesterday = LocalDate.now().minusDays(1).toString()
        // Seeds storage as if the app stopped with a session started 30 minutes before midnight
        // yesterday, with 10 minutes already logged for that day. commit writes synchronously
        // before the repository reads the values.
        app.getSharedPreferences("zubko_data", Context.MODE_PRIVATE).edit()
            .putLong("session_start", midnight - 30 * 60_000L)
            .putString("session_date", yesterday)
            .putString("day_logs", """{"$yesterday":{"date":"$yesterday","wornMinutes":10,"cleanings":2}}""")
            .commit()
        // Clears the private singleton so the next get builds a new repository that reads these
        // preferences.
        ZubkoRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Today's share depends on when the repository settles the session, so it is bounded by
        // the minutes since midnight measured just before and just after.
        val before = ((System.currentTimeMillis() - midnight) / 60_000L).toInt()
        val repo = ZubkoRepository.get(app)
        val after = ((System.currentTimeMillis() - midnight) / 60_000L).toInt()

        // Yesterday gains the 30 minutes before midnight, 10 + 30 = 40, and keeps its 2 cleanings.
        assertEquals(DayLog(yesterday, wornMinutes = 40, cleanings = 2), repo.dayLogs.value[yesterday])
        val today = repo.dayLogs.value[LocalDate.now().toString()]?.wornMinutes ?: 0
        assertTrue("$today not in $before..$after", today in before..after)
        // Settling clears the session start in memory and removes the stored key.
        assertNull(repo.sessionStart.value)
        assertFalse(app.getSharedPreferences("zubko_data", Context.MODE_PRIVATE).contains("session_start"))

        // A session started today stays open across a restart.
        val todayStart = System.currentTimeMillis() - 5 * 60_000L
        // A session dated today is restored as it was instead of being settled.
        app.getSharedPreferences("zubko_data", Context.MODE_PRIVATE).edit()
            .putLong("session_start", todayStart).putString("session_date", LocalDate.now().toString()).commit()
        // The singleton is reset again so the restart reads the new preferences.
        ZubkoRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        assertEquals(todayStart, ZubkoRepository.get(app).sessionStart.value)
    }

    @Test
    fun pointsStreaksAndLevelsFollowTheRules() {
        val now = LocalDate.now()
        // day(back) builds a log for the date back days before today.
        fun day(back: Long, minutes: Int, cleanings: Int = 0) = DayLog(now.minusDays(back).toString(), minutes, cleanings)
        // Day 4's 899 minutes fall one short of the goal and split the goal runs. The current run
        // covers days 1 to 3 (3 days) and the best covers days 5 to 8 (4 days). Day 1's seven
        // cleanings are capped at five for points.
        val logs = listOf(
            day(1, 900, cleanings = 7), day(2, 1000), day(3, 900), day(4, 899),
            day(5, 900), day(6, 900), day(7, 900), day(8, 900), day(9, 0, cleanings = 2),
        )
        val week = System.currentTimeMillis()
        // Photos a and b share a week and score once; c, eight days earlier, falls in another
        // week.
        val photos = listOf(SmilePhoto("a", week, "a.jpg"), SmilePhoto("b", week, "b.jpg"), SmilePhoto("c", week - 8 * 86_400_000L, "c.jpg"))
        // Only the attended appointment scores.
        val appointments = listOf(Appointment("x", 0, attended = true), Appointment("y", 0))
        // totalCleanings counts all 7 + 2 = 9 cleanings, while points use at most five per day.
        val stats = ZubkoViewModel.computeStats(logs, photos, appointments, bonusPoints = 25, easterEggFound = true)
        // Cleanings 5*5 + 2*5, goal days 7*20, two photo weeks 2*25, one visit 30, bonus 25.
        assertEquals(Stats(280, currentStreak = 3, bestStreak = 4, goalDays = 7, totalCleanings = 9,
            photoCount = 3, attendedAppointments = 1, easterEggFound = true), stats)
        // Today counts too once it reaches the goal; a gap before yesterday breaks the current run.
        assertEquals(4, ZubkoViewModel.computeStats(logs + day(0, 900), emptyList(), emptyList()).currentStreak)
        // A single goal day two days back, with yesterday missing, gives a current streak of 0.
        assertEquals(0, ZubkoViewModel.computeStats(listOf(day(2, 900)), emptyList(), emptyList()).currentStreak)

        // 149 and 150 straddle the first level threshold; levelProgress returns the current level
        // and the next one.
        assertEquals("Zubko Početnik" to "Zubko Učenik", levelProgress(149).let { it.first.title to it.second?.title })
        assertEquals("Zubko Učenik" to "Zubko Poznavaoc", levelProgress(150).let { it.first.title to it.second?.title })
        assertEquals("Zubko Prijatelj" to "Zubko Heroj", levelProgress(700).let { it.first.title to it.second?.title })
        // At the top level there is no next level, so the second element is null.
        assertEquals("Zubko Majstor" to null, levelProgress(5000).let { it.first.title to it.second?.title })
    }

    @Test
    fun badgesUnlockAtTheirThresholds() {
        fun unlocked(s: Stats) = Badges.filter { badgeUnlocked(it, s) }.map { it.id }
        // Default stats unlock nothing.
        assertEquals(emptyList<String>(), unlocked(Stats()))
        // At these values exactly six badges unlock. With 499 points no badge is added for points.
        assertEquals(listOf("first_day", "streak_3", "clean_10", "photo_1", "dentist_1", "secret_friend"),
            unlocked(Stats(points = 499, bestStreak = 3, goalDays = 1, totalCleanings = 10, photoCount = 1,
                attendedAppointments = 1, easterEggFound = true)))
        // Maxed stats without the easter egg unlock every badge except secret_friend.
        assertEquals(Badges.map { it.id } - "secret_friend",
            unlocked(Stats(points = 1300, bestStreak = 30, goalDays = 30, totalCleanings = 50, photoCount = 4, attendedAppointments = 5)))
        // A badge whose check throws is reported as locked and does not propagate the error.
        assertFalse(badgeUnlocked(BadgeDef("x", "", "", "") { error("broken") }, Stats()))
    }
}
