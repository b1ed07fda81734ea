/*
 * Drives MainActivity under Robolectric through its Compose tree to check the progress, rewards,
 * lessons and about screens, and calls the script and formatting helpers directly. Each UI test
 * first calls child, which resets singletons through freshApp, writes day logs into shared
 * preferences and saves a profile. Only then does it launch the activity, so the screens start
 * with that data. Log dates are counted back from LocalDate.now(), so they keep the same distance
 * from today whenever the test runs.
 */
package com.ixverix.zubko

import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso
import com.ixverix.zubko.data.DayLog
import com.ixverix.zubko.data.ScriptType
import com.ixverix.zubko.data.UserProfile
import com.ixverix.zubko.data.ZubkoRepository
import com.ixverix.zubko.ui.currentDayPeriod
import com.ixverix.zubko.ui.DayPeriod
import com.ixverix.zubko.ui.formatMinutes
import com.ixverix.zubko.ui.formatTime
import com.ixverix.zubko.ui.goalMinutesText
import com.ixverix.zubko.ui.toCyrillic
import com.ixverix.zubko.ui.toScript
import java.time.LocalDate
import java.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * An empty compose rule starts no activity of its own; each test launches MainActivity with
     * ActivityScenario, and the rule finds nodes in whatever Compose content is on screen.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /** A saved child with day logs `daysBack to (minutes, cleanings)`. */
    private fun child(vararg logs: Pair<Long, Pair<Int, Int>>): ZubkoRepository {
        // freshApp must come first: it clears the repository singleton, so the ZubkoRepository.get
        // below builds a new repository over the prefs written here.
        val app = freshApp()
        val now = LocalDate.now()
        // Builds one JSON object keyed by ISO date; for example 1L to (900 to 5) maps yesterday's
        // date to wornMinutes 900 and cleanings 5, and no arguments give "{}".
        val json = logs.joinToString(",", "{", "}") { (back, v) ->
            val d = now.minusDays(back)
            "\"$d\":{\"date\":\"$d\",\"wornMinutes\":${v.first},\"cleanings\":${v.second}}"
        }
        // Written with commit, which is synchronous, and before the repository is fetched, so the
        // logs are already stored when the repository is created.
        app.getSharedPreferences("zubko_data", 0).edit().putString("day_logs", json).commit()
        val repo = ZubkoRepository.get(app)
        // The name and parent email saved here are what later assertions look for on screen.
        repo.saveProfile(UserProfile(name = "Mila", age = 9, braceType = "Retajner", parentEmail = "mama@mail.rs"))
        return repo
    }

    /**
     * Fails when no node has exactly this text, and also when more than one has it, so short texts
     * such as "3" must each appear only once on the screen.
     */
    private fun exists(text: String) = rule.onNodeWithText(text).assertExists()

    @Test
    fun progressShowsTheWeekFromDayLogs() {
        // Days 1 to 3 reach 900 minutes and day 4 falls short, which is why the streak value
        // checked below is 3.
        child(1L to (900 to 5), 2L to (1000 to 0), 3L to (900 to 2), 4L to (350 to 0), 10L to (900 to 1))
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Napredak").performClick()
            // 900 + 1000 + 900 + 350 = 3150 of 6300 minutes; day 10 is outside the week.
            exists("50%")
            // 3150 minutes are 52 h and 30 min; 6300 is seven days of 900 minutes, and 900 minutes
            // read 15 h.
            exists("52 h i 30 min")
            exists("15 h")
            exists("Dobar posao! Pokušaj da protezu nosiš i tokom dana \uD83D\uDE0A")
            exists("dana niza")
            exists("3")
            exists("cilj dana")
            // These bare numbers are not tied to a label; with day 10 counted, the logs hold four
            // days of at least 900 minutes and 5 + 2 + 1 = 8 cleanings.
            exists("4")
            exists("8")
            exists("čišćenja")
        }
    }

    @Test
    fun rewardsShowLevelPointsAndBadges() {
        // Spreads eight pairs, for days 1 to 8 back, each with 900 minutes and no cleanings.
        child(*(1L..8L).map { it to (900 to 0) }.toTypedArray())
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Nagrade").performClick()
            // 8 goal days in a row: 160 points; Prvi korak, Tri na redu and Nedelja reda.
            exists("Zubko Učenik")
            // Polls for up to 5 000 ms until a node with exactly this text exists, and fails after
            // that.
            rule.waitUntil(5_000) { rule.onAllNodesWithText("160 poena").fetchSemanticsNodes().isNotEmpty() }
            // The next level starts at 350 points: the 160 already held plus the 190 still
            // missing.
            exists("Još 190 poena do nivoa Zubko Poznavaoc")
            exists("3 od 13 osvojeno")
        }
    }

    @Test
    fun lessonsOpenOneAtATime() {
        // With no logs, child still saves the profile, so Home can be recognised later by the name
        // Mila.
        child()
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Saznaj").performClick()
            val why = "Proteza polako i nežno pomera"
            val where = "Uvek u svojoj kutijici!"
            // Tapping a lesson title shows that lesson's text beneath it.
            rule.onNodeWithText("Zašto nosim protezu?").performClick()
            rule.onNodeWithText(why, substring = true).assertExists()
            // The bar keeps one copy of each tab: back from a tab goes Home, a tab keeps its state.
            rule.onNodeWithText("Napredak").performClick()
            rule.onNodeWithText("Saznaj").performClick()
            rule.onNodeWithText(why, substring = true).assertExists()
            Espresso.pressBack()
            // A substring match finds the profile name inside a longer text on Home.
            rule.onNodeWithText("Mila", substring = true).assertExists()
            rule.onNodeWithText("Saznaj").performClick()
            // performScrollTo brings the lower lesson title into view before the tap; opening it
            // closes the first lesson, as the next check shows.
            rule.onNodeWithText("Gde da je čuvam?").performScrollTo().performClick()
            rule.onNodeWithText(where, substring = true).assertExists()
            rule.onNodeWithText(why, substring = true).assertDoesNotExist()
            // A second tap on the same title closes that lesson again, so no lesson stays open.
            rule.onNodeWithText("Gde da je čuvam?").performScrollTo().performClick()
            rule.onNodeWithText(where, substring = true).assertDoesNotExist()
        }
    }

    @Test
    fun cyrillicChoiceTurnsTheAppsTextAndStays() {
        val repo = child()
        ActivityScenario.launch(MainActivity::class.java).use {
            // The about screen opens from its icon and hides the tab bar, which is why the Home
            // label is absent.
            rule.onNodeWithContentDescription("O nama").performClick()
            rule.onNodeWithText("Početna").assertDoesNotExist()
            // Five taps on the name Luka bring up a picture described as Luka, shown in a dialog.
            repeat(5) { rule.onNodeWithText("Luka").performScrollTo().performClick() }
            rule.onNodeWithContentDescription("Luka").assertExists()
            // A tap outside the picture (Android delivers it to the dialog as an out-of-bounds touch).
            val t = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                // DOWN and UP share the down time t, and the point -40, -40 lies above and to the
                // left of the dialog window.
                ShadowDialog.getLatestDialog().dispatchTouchEvent(MotionEvent.obtain(t, t, action, -40f, -40f, 0))
            }
            rule.onNodeWithContentDescription("Luka").assertDoesNotExist()

            // Choosing Cyrillic turns the about screen's own labels at once, and the tab labels
            // too after going back.
            rule.onNodeWithText("Ћирилица").performScrollTo().performClick()
            exists("О нама")
            exists("Латиница")
            rule.onNodeWithContentDescription("Nazad").performScrollTo().performClick()
            exists("Почетна")
            exists("Напредак")
            // The parent email stays in Latin letters, the same rule that scriptAndFormatRules
            // checks with toScript.
            rule.onNodeWithText("mama@mail.rs", substring = true).assertExists()
        }
        // The repository holds the choice, and it is read here after the activity has closed.
        assertEquals(ScriptType.CYRILLIC, repo.script.value)
        // Clearing the singleton makes the next launch build a new repository, so Cyrillic labels
        // there must come from what was saved, not from the old object in memory.
        ZubkoRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        ActivityScenario.launch(MainActivity::class.java).use {
            exists("Почетна")
            exists("Награде")
        }
    }

    @Test
    fun scriptAndFormatRules() {
        // The digraphs lj, nj and dž become single letters, and an all-caps LJ becomes one capital
        // Љ.
        assertEquals("Љубав, њива, џеп, ЉУБАВ, Џак, Ђура, Ћао, Чачак, Шуми, Жаба", "Ljubav, njiva, džep, LJUBAV, Džak, Đura, Ćao, Čačak, Šumi, Žaba".toCyrillic())
        // q, w, x and y have no Serbian counterpart and stay as they are, while h still becomes х.
        assertEquals("Qwxy 15 х!", "Qwxy 15 h!".toCyrillic())
        assertEquals("Zubko", "Zubko".toScript(ScriptType.LATIN))
        // E-mail addresses, and in the next check the word Myobrace with its spaces, come back
        // unchanged in Cyrillic.
        assertEquals("Piši na mama@mail.rs", "Piši na mama@mail.rs".toScript(ScriptType.CYRILLIC))
        assertEquals(" Myobrace ", " Myobrace ".toScript(ScriptType.CYRILLIC))
        // Both the extension form and the two-argument form of toScript convert text; the brace
        // type Retajner turns into Cyrillic.
        assertEquals("Ретајнер", toScript("Retajner", ScriptType.CYRILLIC))

        assertEquals("0 min", formatMinutes(0))
        assertEquals("1 h", formatMinutes(60))
        // 135 minutes split into 2 h and 15 min, while whole hours drop the minutes part, as 60
        // gives 1 h.
        assertEquals("2 h i 15 min", formatMinutes(135))
        // In Cyrillic the hour unit becomes с, so 900 minutes read 15 с.
        assertEquals("15 с", formatMinutes(900, ScriptType.CYRILLIC))
        assertEquals("15 h cilj", goalMinutesText(ScriptType.LATIN))
        assertEquals("15 с циљ", goalMinutesText(ScriptType.CYRILLIC))
        // Hour and minute are each padded to two digits.
        assertEquals("07:05", formatTime(7, 5))
        // Checking each hour at :59 pins the switches: 4:59 is still evening and 5:59 morning,
        // 11:59 morning and 12:59 day, 17:59 day and 18:59 evening.
        assertEquals(
            listOf(DayPeriod.EVENING, DayPeriod.MORNING, DayPeriod.MORNING, DayPeriod.DAY, DayPeriod.DAY, DayPeriod.EVENING),
            listOf(4, 5, 11, 12, 17, 18).map { currentDayPeriod(LocalTime.of(it, 59)) },
        )
    }
}
