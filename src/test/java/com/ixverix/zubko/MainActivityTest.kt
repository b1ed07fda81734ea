package com.ixverix.zubko

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import androidx.test.core.app.ActivityScenario
import com.ixverix.zubko.data.UserProfile
import com.ixverix.zubko.data.ZubkoRepository
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun freshInstallShowsOnboardingWelcome() {
        freshApp()
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Zdravo! Ja sam Zubko Tron 🤖").assertIsDisplayed()
        }
    }

    @Test
    fun savedProfileShowsHomeWithName() {
        val app = freshApp()
        ZubkoRepository.get(app).saveProfile(UserProfile(name = "Mila", age = 9, braceType = "Retajner"))
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Mila", substring = true).assertIsDisplayed()
        }
    }
}
