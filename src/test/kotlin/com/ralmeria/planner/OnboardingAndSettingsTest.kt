/*
 * Covers the app's first start and the Settings tab. First start seeds a profile named "Me" with
 * default settings, shows onboarding and asks for permissions. The settings test checks that every
 * row is present, then changes switches, a choice, the snooze slider and two debounced text
 * fields, reading each stored value back with awaitSettings. PlannerThemeTest composes the theme
 * directly to check how text size and high contrast change it.
 */
package com.ralmeria.planner

import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.activity.compose.setContent
import androidx.compose.ui.unit.TextUnit
import com.ralmeria.planner.domain.ProfileSettings
import com.ralmeria.planner.domain.ScheduleChangeMode
import com.ralmeria.planner.domain.TextSize
import com.ralmeria.planner.ui.theme.PlannerTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingAndSettingsTest : AppTest() {

    @Test fun startSeedsProfileAndShowsOnboarding() {
        compose.waitForText("Welcome! Let's set things up")
        assertEquals("Me", profile.displayName)
        // Equality with a fresh ProfileSettings for this profile means the seeded settings are all
        // defaults.
        assertEquals(ProfileSettings(profileId = profile.id), settings())
        // The permission request reaches Robolectric as a started activity carrying the platform's
        // REQUEST_PERMISSIONS action.
        val asked = org.robolectric.Shadows.shadowOf(compose.activity).nextStartedActivityForResult.intent
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.action)
    }

    @Test fun doneCompletesOnboardingAndOpensFocus() {
        // The Done button sits below the fold of the onboarding screen, so it must be scrolled to
        // before clicking.
        scrollTo("Done")
        click("Done")
        awaitSettings { it.onboardingCompleted }
        compose.waitForText("Nothing on your plate right now.")
    }

    @Test fun settingsRowsShowAndStoreTheirFields() {
        skipOnboarding()
        tab("Settings")
        val rows = listOf(
            "Next Target Size", "Visible tasks at a time: 3", "Ask before revealing what's next", "Offer a few choices for what's next",
            "Check-In Control", "Reminder style", "Vibrate for reminders", "Keep reminding until I acknowledge it", "Default snooze: 10 min",
            "End-of-day wrap-up check-in", "Schedule Changes", "When my plan could change", "Prefer my routine", "Capacity", "Usual capacity",
            "Minimum protected free time: 60 min/day", "Daily capacity check-in", "Transition Buffer", "Potato Time length: 10 min",
            "Sleep Window", "Sleep time: 23:00", "Wake time: 07:00", "Rewards", "When I finish something", "Points", "Accessibility",
            "Text size", "How much information at once", "High contrast", "Reduce motion/animations", "Icons with text labels",
            "Sync", "Sign in with Google", "Sync server URL", "Sync now", "Privacy", "Share anonymous usage data", "Manage Categories", "Redo Setup",
        )
        // scrollTo fails when a label is absent, so this loop checks that every row exists and
        // shows its default value.
        rows.forEach { scrollTo(it) }

        // Points start switched off, so one toggle turns them on.
        toggle("Points")
        awaitSettings { it.pointsEnabled }
        toggle("Limit visible tasks")
        // Turning off the limit stores a null count, which the row then shows as "unlimited".
        awaitSettings { it.visibleTaskCount == null }
        scrollTo("Visible tasks at a time: unlimited")
        scrollTo("Automatic"); click("Automatic")
        awaitSettings { it.scheduleChangeMode == ScheduleChangeMode.AUTOMATIC }
        scrollTo("Default snooze: 10 min")
        // The slider is found by its current value of 10 within the range 5 to 60, then set to 25
        // through the semantics action.
        compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(10f, 5f..60f, 0)))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(25f) }
        awaitSettings { it.defaultSnoozeMinutes == 25 }
        scrollTo("Transition block name")
        compose.onNode(hasSetTextAction() and hasText("Potato Time")).performTextReplacement("Breather")
        compose.mainClock.advanceTimeBy(600) // past the field's 500 ms debounce
        awaitSettings { it.transitionBlockName == "Breather" }
        scrollTo("Sync server URL")
        compose.onNode(hasSetTextAction() and hasText("Sync server URL")).performTextReplacement("http://127.0.0.1:9")
        compose.mainClock.advanceTimeBy(600)
        awaitSettings { it.syncServerUrl == "http://127.0.0.1:9" }
        scrollTo("Large"); click("Large")
        toggle("High contrast")
        awaitSettings { it.textSize == TextSize.LARGE && it.highContrast }
    }

    @Test fun redoSetupReturnsToOnboarding() {
        skipOnboarding()
        tab("Settings")
        scrollTo("Redo Setup")
        click("Redo Setup")
        awaitSettings { !it.onboardingCompleted }
        compose.waitForText("Welcome! Let's set things up")
    }
}

@RunWith(RobolectricTestRunner::class)
class PlannerThemeTest : AppTest() {
    @Test fun textSizeAndHighContrastChangeTheTheme() {
        var normal = TextUnit.Unspecified
        var large = TextUnit.Unspecified
        var background = Color.Unspecified
        // Only textSize and highContrast differ between the two themes composed below.
        val settings = ProfileSettings(profileId = com.ralmeria.planner.domain.ProfileId("p"))
        // Both themes are composed in one setContent, and the values are captured from inside each
        // theme's content.
        compose.runOnUiThread { compose.activity.setContent {
            PlannerTheme(settings) { normal = MaterialTheme.typography.bodyLarge.fontSize }
            PlannerTheme(settings.copy(textSize = TextSize.LARGE, highContrast = true)) {
                large = MaterialTheme.typography.bodyLarge.fontSize
                background = MaterialTheme.colorScheme.background
            }
        } }
        compose.waitForIdle()
        // LARGE scales bodyLarge by 1.25, e.g. 16 sp becomes 20 sp.
        assertEquals(normal.value * 1.25f, large.value, 0.01f)
        assertEquals(Color.White, background)
        // Unspecified sizes carry NaN, and JUnit's float assertEquals counts NaN as equal to NaN,
        // so this check proves the content really ran.
        assertTrue(normal.value > 0)
        assertFalse(large == normal)
    }
}
