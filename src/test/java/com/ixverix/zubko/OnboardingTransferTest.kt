/*
 * Drives onboarding and the data-transfer screens through the Compose UI and ZubkoViewModel, then
 * checks repository state, alarms and files on disk. The small helpers wrap Compose finders with
 * substring matching. poll and until pump the main looper and Compose until a condition holds,
 * because picking, exporting and importing finish asynchronously. launch grants the notification
 * permission first, so the only activity started for a result is the document picker, which pick
 * answers as the system would. The round-trip test skips the UI and calls exportBackup, readBackup
 * and applyImport directly.
 */
package com.ixverix.zubko

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import com.ixverix.zubko.data.ReminderSettings
import com.ixverix.zubko.data.ScriptType
import com.ixverix.zubko.data.UserProfile
import com.ixverix.zubko.data.WeeklyReport
import com.ixverix.zubko.data.ZubkoBackup
import com.ixverix.zubko.data.ZubkoRepository
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OnboardingTransferTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Scrolls the node into view when it sits in a scrollable container. runCatching swallows the
     * failure for nodes outside one, so the click still happens.
     */
    private fun click(text: String) = rule.onNodeWithText(text, substring = true).apply { runCatching { performScrollTo() } }.performClick()
    private fun shown(text: String) = rule.onNodeWithText(text, substring = true).assertExists()
    /**
     * Counts matching nodes without asserting, so until can wait for a screen to appear (count 1)
     * or to disappear (count 0).
     */
    private fun count(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size
    private fun absent(text: String) = rule.onNodeWithText(text, substring = true).assertDoesNotExist()

    private fun file(app: Application, name: String, text: String): Uri =
        Uri.fromFile(File(app.cacheDir, name).apply { writeText(text) })

    /**
     * Alternates idling the main looper and Compose until what() returns non-null, then returns
     * that value. The 20 ms sleep lets background threads progress. After about 10 seconds check
     * throws IllegalStateException, so a hung operation fails the test instead of blocking it.
     */
    private fun <T> poll(what: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            rule.waitForIdle()
            what()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /**
     * takeIf turns false into null so that poll keeps waiting. The true it finally returns is
     * discarded.
     */
    private fun until(done: () -> Boolean) = poll { done().takeIf { it } }

    /** Starts the app; notifications are already allowed, so the only picker asked for is the app's own. */
    private fun launch(app: Application): ActivityScenario<MainActivity> {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /** Answers the document picker the screen has just opened, as the system would. */
    private fun ActivityScenario<MainActivity>.pick(uri: Uri) {
        rule.waitForIdle()
        onActivity {
            // Takes the pending activity-for-result started by the screen. The action assertion
            // fails if anything other than ACTION_OPEN_DOCUMENT was launched.
            val started = shadowOf(it).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.action)
            shadowOf(it).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
    }

    /**
     * Asserts that no activity-for-result is pending, meaning the warning has not yet launched the
     * picker.
     */
    private fun ActivityScenario<MainActivity>.noPicker() = onActivity { assertNull(shadowOf(it).nextStartedActivityForResult) }

    @Test
    fun onboardingGatesEachStepAndSavesTrimmedProfile() {
        val app = freshApp()
        launch(app).use { scenario ->
            click("Nastavi")
            click("Nastavi")
            shown("Kako se zoveš?")
            // " A " trims to a single letter, and the following click leaves the name question on
            // screen, so a one-letter name does not advance.
            rule.onNode(hasSetTextAction()).performTextReplacement(" A ")
            click("Nastavi")
            shown("Kako se zoveš?")
            // Six decrements reach a floor of 5. From there 14 increments would give 19, so
            // reading 18 proves the stepper also clamps at the top. The starting age itself is not
            // asserted.
            repeat(6) { click("−") }
            rule.onNodeWithText("5").assertExists()
            repeat(14) { click("+") }
            rule.onNodeWithText("18").assertExists()
            rule.onNode(hasSetTextAction()).performTextReplacement("  Ana ")
            click("Nastavi")
            click("Nastavi")
            shown("Koju protezu nosiš?")
            click("Retajner")
            click("Nastavi")
            // "roditelj" is not a valid address, so the error text appears and the create button
            // saves nothing, as the null profile check confirms.
            rule.onNode(hasSetTextAction()).performTextReplacement("roditelj")
            shown("Unesi ispravnu adresu")
            click("Kreiraj moj Zubko!")
            assertNull(ZubkoRepository.get(app).profile.value)
            // Surrounding spaces are accepted here and stripped before saving, as the saved
            // profile shows.
            rule.onNode(hasSetTextAction()).performTextReplacement(" mama@mail.rs ")
            absent("Unesi ispravnu adresu")
            click("Kreiraj moj Zubko!")
            rule.waitForIdle()
            val saved = ZubkoRepository.get(app).profile.value!!
            // createdAtMillis is zeroed because it comes from the clock. The rest must be the
            // trimmed name, age 18, the chosen brace type and the trimmed address.
            assertEquals(UserProfile("Ana", 18, "Retajner", "mama@mail.rs"), saved.copy(createdAtMillis = 0))
            shown("Ana")
            absent("Zdravo! Ja sam Zubko Tron")
            // Back from the home screen finishes the activity instead of returning to onboarding.
            scenario.onActivity {
                it.onBackPressedDispatcher.onBackPressed()
                assertTrue(it.isFinishing)
            }
        }
    }

    @Test
    fun importLinkOpensTransferWhereAValidBackupReplacesDataAndGoesHome() {
        val app = freshApp()
        val repo = ZubkoRepository.get(app)
        launch(app).use { scenario ->
            // No data yet: the link opens the transfer screen and its picker at once.
            click("Uvezi podatke sa starog telefona")
            shown("Prenos podataka")
            // Malformed JSON gives the invalid-backup toast and leaves the user on the transfer
            // screen, where the export button is still shown.
            scenario.pick(file(app, "bad.json", "{ nije json"))
            until { ShadowToast.getTextOfLatestToast() == "Ovaj fajl nije ispravan Zubko backup. 😕" }
            shown("Izvezi moje podatke")
            rule.onNodeWithContentDescription("Nazad").performClick()
            shown("Zdravo! Ja sam Zubko Tron")

            // With data, the replace warning comes before the picker.
            val old = System.currentTimeMillis() + 86_400_000L
            repo.addAppointment(old, "staro")
            AppointmentAlarms.rescheduleAll(app)
            val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)!!)
            assertTrue(alarms.scheduledAlarms.any { it.triggerAtTime == old })
            click("Već koristiš Zubko?")
            shown("Postojeći podaci će biti zamenjeni")
            scenario.noPicker()
            click("Nastavi da uvozim")
            // The backup holds the version, app name, export timestamp, a profile and one photo.
            // Its base64 payload must land on disk as bytes 1, 2, 3, as asserted after import.
            scenario.pick(
                file(
                    app, "ok.json",
                    """{"backupVersion":1,"appName":"Zubko","exportedAt":"2024-05-03T10:00:00+02:00",
                    "profile":{"name":"Mila","age":9,"braceType":"Retajner","createdAtMillis":5},
                    "photos":[{"id":"p1","dateMillis":1714723200000,"fileName":"smile_1.jpg","base64":"AQID"}]}""",
                ),
            )
            // Waits for the preview. It names the user and shows the export day in day.month.year.
            // form, taken from the offset timestamp.
            until { count("Spreman za uvoz") == 1 }
            shown("Korisnik: Mila")
            shown("Izvezeno: 3.5.2024.")
            shown("fotografije iz Foto dnevnika")
            click("Uvezi podatke")
            // The transfer screen disappearing marks the end of the import. The backup carries no
            // appointments, so the old appointment is removed from the repository and its alarm is
            // cancelled.
            until { count("Prenos podataka") == 0 }
            shown("Mila")
            assertTrue(repo.appointments.value.isEmpty())
            assertTrue(alarms.scheduledAlarms.none { it.triggerAtTime == old })
            // The photo is written under filesDir/smiles with the file name given in the backup.
            assertEquals(listOf(1, 2, 3), File(app.filesDir, "smiles/smile_1.jpg").readBytes().map { it.toInt() })
            scenario.onActivity {
                it.onBackPressedDispatcher.onBackPressed()
                assertTrue(it.isFinishing)
            }
        }
    }

    @Test
    fun exportSharesTheBackupAsJsonThroughTheFileProvider() {
        val app = freshApp()
        ZubkoRepository.get(app).addAppointment(System.currentTimeMillis() + 86_400_000L, "ortodont")
        launch(app).use { scenario ->
            click("Uvezi podatke sa starog telefona")
            click("Otkaži")
            click("Izvezi moje podatke")
            shown("Mali backup")
            click("Potpuni backup sa Foto dnevnikom")
            // The share is started with startActivity rather than for a result, so the application
            // shadow's started activities are polled until a chooser shows up.
            val chooser = poll { shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER } }
            val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(Intent.ACTION_SEND, share.action)
            assertEquals("application/json", share.type)
            assertTrue(share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
            val uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
            assertEquals("com.ixverix.zubko.fileprovider", uri.authority)
            // Resolving the Uri path under cacheDir reads the exported file. It must hold the app
            // name and the note of the appointment added before launch.
            val text = File(app.cacheDir, uri.path!!).readText()
            assertTrue(text, text.contains("\"appName\":\"Zubko\"") && text.contains("ortodont"))
        }
    }

    @Test
    fun exportedFullBackupImportedIntoAnEmptyRepositoryGivesTheSameData() {
        var app = freshApp()
        val repo = ZubkoRepository.get(app)
        repo.saveProfile(UserProfile("Mila", 9, "Retajner", "mama@mail.rs"))
        repo.setScript(ScriptType.CYRILLIC)
        repo.updateReminders(ReminderSettings(notificationsEnabled = true, morningBrushHour = 6))
        repo.addAppointment(System.currentTimeMillis() + 3 * 86_400_000L, "kontrola")
        repo.addCleaning()
        repo.setBrushingDone(morning = true)
        repo.saveWeeklyReport(WeeklyReport("r1", 42L, "Izveštaj"))
        repo.discoverEasterEgg()
        repo.startWearing()
        File(app.filesDir, "smiles").mkdirs()
        File(app.filesDir, "smiles/a.jpg").writeBytes(byteArrayOf(9, 8, 7))
        repo.addSmilePhoto("a.jpg", "prvi")
        // Covers every piece of state set up above. The session start is last, so the final check
        // can drop it with dropLast(1).
        fun snapshot(r: ZubkoRepository) = listOf(
            r.profile.value, r.script.value, r.reminders.value, r.appointments.value, r.dayLogs.value,
            r.weeklyReport.value, r.easterEggFound.value, r.bonusPoints.value, r.photos.value, r.sessionStart.value,
        )
        val before = snapshot(repo)

        // exportBackup hands the written file to its callback asynchronously, hence poll. The
        // small backup must have no base64 photo data but still include the profile.
        val vm = ZubkoViewModel(app)
        var small: File? = null
        vm.exportBackup(includePhotos = false) { small = it }
        assertTrue(poll { small }.readText().let { !it.contains("base64") && it.contains("Mila") })
        var full: File? = null
        vm.exportBackup(includePhotos = true) { full = it }
        // The full export is copied beside itself as copy.json. The next assertion confirms that
        // this directory is cache/backups.
        val exported = File(poll { full }.parentFile, "copy.json").also { poll { full }.copyTo(it) }
        assertEquals(File(app.cacheDir, "backups"), exported.parentFile)

        // An empty repository on the new phone.
        app.getSharedPreferences("zubko_data", Context.MODE_PRIVATE).edit().clear().commit()
        File(app.filesDir, "smiles").deleteRecursively()
        app = freshApp()
        val am = app.getSystemService(AlarmManager::class.java)!!
        val alarms = shadowOf(am)
        // Alarms left over from the first phase are cancelled, so later counts only see what the
        // import schedules.
        alarms.scheduledAlarms.toList().forEach { a -> a.operation?.let { am.cancel(it) } }
        val vm2 = ZubkoViewModel(app)
        // hasExistingData must be false on the emptied storage and true after the import.
        assertFalse(vm2.hasExistingData)
        var read: ZubkoBackup? = null
        vm2.readBackup(Uri.fromFile(exported)) { read = it }
        var done = false
        // readBackup and applyImport both answer through callbacks. The parsed backup is passed to
        // applyImport, and done flips when it completes.
        vm2.applyImport(poll { read }) { done = true }
        until { done }
        val repo2 = ZubkoRepository.get(app)
        // Every snapshotted value, including the open session start, matches the source data.
        assertEquals(before, snapshot(repo2))
        assertEquals(listOf(9, 8, 7), File(app.filesDir, "smiles/a.jpg").readBytes().map { it.toInt() })
        assertTrue(vm2.hasExistingData)
        val appointment = repo2.appointments.value.single().dateMillis
        assertTrue(alarms.scheduledAlarms.any { it.triggerAtTime == appointment })
        assertEquals(7, alarms.scheduledAlarms.size) // 3 slots, 2 brushings, the day before and the time
        // A new repository over the same storage reads back what the import persisted (it closes
        // the open session, crediting nothing to the day logs while under a minute has passed).
        freshApp()
        assertEquals(before.dropLast(1), snapshot(ZubkoRepository.get(app)).dropLast(1))
    }

    @Test
    fun foreignOlderBrokenAndNewerFilesAreRefused() {
        val app = freshApp()
        val vm = ZubkoViewModel(app)
        val invalid = "Ovaj fajl nije ispravan Zubko backup. 😕"
        // Four inputs: a wrong app name, version 0, truncated JSON and version 2. The first three
        // give the generic invalid message, and only the newer version gets the update hint. None
        // of them yields a backup.
        for ((text, toast) in listOf(
            """{"backupVersion":1,"appName":"Drugi"}""" to invalid,
            """{"backupVersion":0,"appName":"Zubko"}""" to invalid,
            """{"backupVersion":1,"appName":"Zubko","profile":""" to invalid,
            """{"backupVersion":2,"appName":"Zubko"}""" to "Backup je iz novije verzije Zubka. Ažuriraj aplikaciju pa pokušaj ponovo.",
        )) {
            var answered = false
            var result: ZubkoBackup? = null
            vm.readBackup(file(app, "f.json", text)) { answered = true; result = it }
            until { answered }
            assertNull(result)
            // The message is read from vm.toast, and consumeToast clears it so each case checks a
            // fresh value.
            assertEquals(toast, vm.toast.value)
            vm.consumeToast()
        }
    }
}
