/*
 * Drives the diary tab of MainActivity under Robolectric and checks what ends up in
 * ZubkoRepository and on disk. Each UI test starts from freshApp, grants permissions through the
 * shadow application and saves a profile before launch. It then opens the add-photo sheet. Gallery
 * picks and permission requests are answered through the start-for-result intents the shadow
 * activity records. The last test feeds photo lists straight to ZubkoViewModel.computeStats to
 * check weekly photo points and photo badges.
 */
package com.ixverix.zubko

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.ixverix.zubko.data.Badges
import com.ixverix.zubko.data.SmilePhoto
import com.ixverix.zubko.data.UserProfile
import com.ixverix.zubko.data.ZubkoRepository
import com.ixverix.zubko.data.badgeUnlocked
import com.ixverix.zubko.ui.formatDateShort
import java.io.File
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DiaryTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Matching is by substring by default. Exact matching is used for the tab label so it does not
     * also hit the Dnevnik osmeha title.
     */
    private fun click(text: String, substring: Boolean = true) = rule.onNodeWithText(text, substring = substring).performClick()
    private fun count(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size

    /**
     * Polls done for up to ten seconds and idles the main looper and Compose between checks. It
     * fails with "timed out" on expiry and is used where work finishes off the test thread, such
     * as camera capture.
     */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // In Robolectric's paused looper mode, posted main-thread callbacks run only when the
            // looper is idled.
            shadowOf(Looper.getMainLooper()).idle()
            rule.waitForIdle()
            Thread.sleep(20)
        }
    }

    /** A user with a profile on the "Dnevnik" tab; [permissions] are already granted. */
    private fun openDiary(vararg permissions: String): Pair<Application, ActivityScenario<MainActivity>> {
        val app = freshApp()
        // Notification permission is granted in every test; any extra permissions come from the
        // vararg.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, *permissions)
        // The profile is saved before launch, so the activity starts with it already in the
        // repository.
        ZubkoRepository.get(app).saveProfile(UserProfile(name = "Mila", age = 9, braceType = "Retajner"))
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        click("Dnevnik", substring = false)
        click("Dodaj fotografiju")
        return app to scenario
    }

    /**
     * Clicking the gallery option only records a start-for-result intent. Answering that intent
     * with RESULT_OK and the given uri delivers the pick the way a picker would.
     */
    private fun ActivityScenario<MainActivity>.pickFromGallery(uri: Uri) {
        click("Izaberi iz galerije")
        rule.waitForIdle()
        onActivity {
            // nextStartedActivityForResult takes the most recently recorded start, so each pick
            // needs its own click first.
            val started = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
        rule.waitForIdle()
    }

    @Test
    fun galleryPickAddsAPhotoAndDeleteRemovesItAndItsFile() {
        val (app, scenario) = openDiary()
        scenario.use {
            // The file is never written, so loading fails, a toast is shown and no photo is
            // stored.
            scenario.pickFromGallery(Uri.fromFile(File(app.cacheDir, "missing.jpg")))
            assertEquals("Nije moguće učitati fotografiju", ShadowToast.getTextOfLatestToast())
            val repo = ZubkoRepository.get(app)
            assertTrue(repo.photos.value.isEmpty())

            // old.jpg is added before new.jpg, and their bytes differ so the two copies can be
            // told apart on disk.
            for ((name, bytes) in listOf("old.jpg" to byteArrayOf(1, 2), "new.jpg" to byteArrayOf(3))) {
                click("Dodaj fotografiju")
                scenario.pickFromGallery(Uri.fromFile(File(app.cacheDir, name).apply { writeBytes(bytes) }))
                assertEquals("Novi osmeh je u dnevniku! 📸", ShadowToast.getTextOfLatestToast())
            }
            // Newest first, each a copy under filesDir/smiles.
            val files = repo.photos.value.map { File(app.filesDir, "smiles/${it.fileName}") }
            // The bytes are compared as Int lists because ByteArray equality compares references.
            // new.jpg's [3] comes first because the list is newest first.
            assertEquals(listOf(listOf(3), listOf(1, 2)), files.map { f -> f.readBytes().map { it.toInt() } })

            // Tapping the newest entry's date opens exactly one detail view titled with Osmeh · .
            rule.onAllNodesWithText(formatDateShort(repo.photos.value[0].dateMillis))[0].performClick()
            assertEquals(1, count("Osmeh · "))
            // The short date must contain no character from the Cyrillic block U+0400..U+04FF.
            assertFalse(formatDateShort(repo.photos.value[0].dateMillis).any { it in '\u0400'..'\u04FF' })
            click("Obriši")
            rule.waitForIdle()
            // Deleting removes only the opened entry; the older photo stays in the list and its
            // file stays on disk.
            assertEquals(listOf(files[1].name), repo.photos.value.map { it.fileName })
            assertFalse(files[0].exists())
            assertTrue(files[1].exists())
        }
    }

    @Test
    fun aCaptureSavedWithACaptionBecomesADiaryEntry() {
        val (app, scenario) = openDiary(Manifest.permission.CAMERA)
        scenario.use {
            click("Fotografiši osmeh")
            // Pending captures are stored in cacheDir/zubko_camera until they are kept or
            // discarded.
            val cache = File(app.cacheDir, "zubko_camera")
            click("😁")
            // Capture finishes asynchronously, so the test polls until the retry button appears.
            until { count("Pokušaj ponovo") == 1 }
            assertEquals(1, cache.listFiles()!!.size)
            click("Pokušaj ponovo")
            rule.waitForIdle()
            // Retrying deletes the pending capture from the cache.
            assertEquals(0, cache.listFiles()!!.size)

            click("😁")
            until { count("Sačuvaj fotografiju") == 1 }
            // The caption has surrounding spaces so the test can check that it is trimmed on save.
            rule.onNode(hasSetTextAction()).performTextReplacement("  Prvi put bez proteze ")
            click("Sačuvaj fotografiju")
            rule.waitForIdle()
            val photo = ZubkoRepository.get(app).photos.value.single()
            assertEquals("Prvi put bez proteze", photo.note)
            assertTrue(File(app.filesDir, "smiles/${photo.fileName}").length() > 0)
            // After saving, the cache is empty and a non-empty copy exists under filesDir/smiles;
            // the view then returns to the diary list showing the caption.
            assertEquals(0, cache.listFiles()!!.size)
            assertEquals(1, count("Dnevnik osmeha"))
            assertEquals(1, count("Prvi put bez proteze"))
        }
    }

    @Test
    fun withoutCameraPermissionTheScreenAsksForIt() {
        val (_, scenario) = openDiary()
        scenario.use {
            click("Fotografiši osmeh")
            // Without camera permission the capture button is not composed.
            assertEquals(0, count("😁"))
            click("Dozvoli kameru")
            rule.waitForIdle()
            scenario.onActivity {
                // Robolectric records the permission request as an activity start with
                // ACTION_REQUEST_PERMISSIONS. Its names extra must list only the camera
                // permission.
                val asked = shadowOf(it).nextStartedActivityForResult.intent
                assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.action)
                assertEquals(listOf(Manifest.permission.CAMERA), asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!.toList())
            }
            // Closing the request screen returns to the diary list.
            click("Zatvori")
            rule.waitForIdle()
            assertEquals(1, count("Dnevnik osmeha"))
        }
    }

    @Test
    fun eachWeekWithAPhotoGives25PointsAndPhotoBadgesFollowTheCount() {
        // Each photo is dated at local noon, away from the day boundary. Its id is the day string.
        fun on(day: String) = SmilePhoto(day, LocalDate.parse(day).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), "$day.jpg")
        // Monday and Sunday of one week, then the next Monday.
        val three = listOf(on("2024-05-06"), on("2024-05-12"), on("2024-05-13"))
        // No day logs or appointments are passed, so the points come from weekly photo points
        // alone.
        fun badges(photos: List<SmilePhoto>) = ZubkoViewModel.computeStats(emptyList(), photos, emptyList()).let { s ->
            s.points to Badges.filter { badgeUnlocked(it, s) }.map { it.id }
        }
        assertEquals(0 to emptyList<String>(), badges(emptyList()))
        // The three photos span two weeks, so 2 × 25 = 50 points; only photo_1 is unlocked.
        assertEquals(50 to listOf("photo_1"), badges(three))
        // A fourth photo in a third week gives 3 × 25 = 75 points and unlocks photo_4, which
        // follows the photo count of four.
        assertEquals(75 to listOf("photo_1", "photo_4"), badges(three + on("2024-06-01")))
    }
}
