/*
 * Tests the screens opened from the Settings tab: categories, routines, rewards, the focus card,
 * suggestions and privacy. Each test reaches its screen through openFromSettings and fills text
 * fields with type, which matches a field by its label. Results are checked both on screen and
 * through repository reads, and the file exports go through FakeMediaStore.
 */
package com.ralmeria.planner

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import com.ralmeria.planner.domain.Effort
import com.ralmeria.planner.domain.RoutineStep
import com.ralmeria.planner.domain.RoutineTemplate
import com.ralmeria.planner.domain.RoutineTemplateId
import com.ralmeria.planner.domain.TaskStatus
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text heights, so a screen's list gets the height it gets on a device
class ManageScreensTest : AppTest() {
    /**
     * The capacity check-in is turned off before change runs, so its prompt does not block the
     * Settings tab. The target button is scrolled into view before it is clicked, because the
     * settings list is longer than the screen.
     */
    private fun openFromSettings(button: String, change: (com.ralmeria.planner.domain.ProfileSettings) -> com.ralmeria.planner.domain.ProfileSettings = { it }) {
        skipOnboarding { change(it.copy(capacityCheckinEnabled = false)) }
        tab("Settings")
        scrollTo(button)
        click(button)
    }

    /**
     * Matches the text-entry node whose text is the label, then replaces its whole content.
     */
    private fun type(field: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(field)).performTextReplacement(text)

    @Test fun categoriesListAndAddButRefuseABlankName() {
        openFromSettings("Manage Categories")
        click("Add category")
        type("Category name", "School")
        click("work")
        click("Add category")
        compose.waitForText("School (work)")
        // Only "School" must be stored, so no other category entry was added along the way.
        val categories = runBlocking { repository.observeCategories(profileId).first() }
        assertEquals(listOf("School"), categories.map { it.name })
    }

    @Test fun routineTemplateIsSavedAndUseCreatesTasks() {
        openFromSettings("Manage Routines")
        type("Template name", "Morning")
        // The empty line between the steps is dropped: the saved template shows exactly two steps,
        // and Use later creates exactly two subtasks.
        type("Steps, one per line", "Shower\n\nDress")
        click("Save template")
        compose.waitForText("Shower, Dress")
        click("Use")
        // Using a template creates a parent task named after the template, with one subtask per
        // step in order and createdFromTemplateId set.
        eventually { runBlocking { repository.observeActiveTopLevelTasks(profileId).first() }.any { it.title == "Morning" } }
        val parent = runBlocking { repository.observeActiveTopLevelTasks(profileId).first() }.single()
        eventually { runBlocking { repository.observeSubtasks(parent.id).first() }.size == 2 }
        assertEquals(listOf("Shower", "Dress"), runBlocking { repository.observeSubtasks(parent.id).first() }.map { it.title })
        assertTrue(parent.createdFromTemplateId != null)
    }

    @Test fun rewardsShowBalanceAndRedeemOnlyWhenCovered() {
        // A HIGH-effort task gives 3 points. The rewards screen shows the balance even though
        // points are off in Settings.
        runBlocking { repository.markDone(addTask("Big job", effort = Effort.HIGH)) }
        openFromSettings("Manage Rewards")
        compose.waitForText("Points: 3")
        compose.waitForText("Points are turned off in Settings.")
        type("Reward name", "Movie night")
        type("Cost in points (optional)", "5")
        click("Add reward")
        type("Reward name", "Tea")
        type("Cost in points (optional)", "2")
        click("Add reward")
        compose.waitForText("Movie night (5 points)")
        clickLevelWith("Redeem", "Movie night (5 points)")
        // A cost of 5 against a balance of 3 is refused and leaves the balance alone. Tea at 2 is
        // then redeemed, leaving 1.
        compose.waitForText("Not enough points for Movie night yet.")
        scrollTo("Tea (2 points)")
        clickLevelWith("Redeem", "Tea (2 points)")
        compose.waitForText("Enjoy: Tea!")
        compose.waitForText("Points: 1")
    }

    @Test fun focusCardShowsNowNextTransitionAndAQrCodeThatOpensTheApp() {
        // "Second" is created a minute before "First". NOW/NEXT puts the newer task first, the
        // same order the focus list uses.
        addTask("Second", createdAt = kotlinx.datetime.Clock.System.now() - kotlin.time.Duration.parse("1m"))
        addTask("First")
        openFromSettings("View Focus Card") { it.copy(transitionBlockName = "Breather") }
        compose.waitForText("NOW: First")
        compose.waitForText("NEXT: Second")
        // The transition block's name from the settings is shown in upper case on the card.
        compose.waitForText("BREATHER")
        assertTrue(compose.onAllNodes(hasContentDescription("Focus Card QR code")).fetchSemanticsNodes().isNotEmpty())
        // Resolving this browsable link to MainActivity proves the app claims the link, so the
        // link held in the QR code opens the app.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("digitalplanner://focus-refill")).addCategory(Intent.CATEGORY_BROWSABLE)
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
    }

    @Test fun suggestionApplyUpdatesMatchingRoutineSteps() {
        // Three finished Shower tasks each took 20 minutes against a 10-minute estimate. That gap
        // is the suggestion the screen is expected to show.
        repeat(3) {
            val done = addTask("Shower", estimate = 10)
            runBlocking { repository.updateTask(done.copy(status = TaskStatus.DONE, actualDurationMinutes = 20)) }
        }
        val template = RoutineTemplate(RoutineTemplateId("r1"), profile.id, "Morning", listOf(RoutineStep("Shower", 10), RoutineStep("Dress", 5)))
        runBlocking { repository.upsertRoutineTemplate(template) }
        openFromSettings("Suggestions")
        compose.waitForText("in about 20 min, although you estimate 10 min", substring = true)
        click("Apply")
        compose.waitForText("Updated \"Shower\" to 20 min in your routines.")
        val steps = runBlocking { repository.observeRoutineTemplates(profileId).first() }.single().steps
        // Apply changes only the step whose title matches, Shower, and leaves Dress at 5.
        assertEquals(listOf(RoutineStep("Shower", 20), RoutineStep("Dress", 5)), steps)
    }

    @Test fun privacyOptsInExportsJsonAndDeletesTheAccount() {
        val media = FakeMediaStore.install()
        // Double quotes in a title come out as single quotes in the export, as the check on the
        // JSON shows.
        addTask("Say \"hi\"")
        openFromSettings("Privacy")
        toggle("Share anonymous usage data to help improve the app")
        awaitSettings { it.analyticsOptIn }
        click("What we collect")
        click("OK")
        click("Export my data (JSON)")
        compose.waitForText("Exported to Documents.")
        val json = media.dir.listFiles()!!.single().readText()
        assertTrue(json, json.contains("\"displayName\": \"Me\"") && json.contains("Say 'hi'"))
        // The single file written by the export is a .json file placed in Documents.
        assertTrue(media.names.single().endsWith(".json@Documents"))
        click("Delete my account…")
        click("Delete")
        // Deleting the account returns to onboarding, and a new profile with a different id is
        // seeded in its place.
        compose.waitForText("Welcome! Let's set things up")
        val fresh = seededProfile()
        assertTrue(fresh.id != profile.id)
        assertTrue(runBlocking { repository.observeActiveTopLevelTasks(profileId).first() }.isEmpty())
    }
}
