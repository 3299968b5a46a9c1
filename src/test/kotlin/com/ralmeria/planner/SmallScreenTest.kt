/*
 * Runs the app under Robolectric with native graphics, so text is laid out at real widths, and
 * checks that crowded screens still show every control. Each test fills a list with eight items
 * through the repository, leaves onboarding through start, moves between screens with the shared
 * helpers, and passes each expected label to seen. seen waits for the text, chooses the lowest
 * node that shows it, scrolls there when it can, asserts that it is displayed, then reads its text
 * layout to confirm that no word is split across lines.
 */
package com.ralmeria.planner

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.espresso.Espresso.pressBack
import com.ralmeria.planner.domain.Category
import com.ralmeria.planner.domain.CategoryIcon
import com.ralmeria.planner.domain.CategoryId
import com.ralmeria.planner.domain.MissedReason
import com.ralmeria.planner.domain.RewardDefinition
import com.ralmeria.planner.domain.RewardId
import com.ralmeria.planner.domain.RoutineStep
import com.ralmeria.planner.domain.RoutineTemplate
import com.ralmeria.planner.domain.RoutineTemplateId
import com.ralmeria.planner.domain.ScheduleChangeMode
import com.ralmeria.planner.stubs.PlannerServerStub
import com.ralmeria.planner.stubs.SignInStandIn
import com.ralmeria.planner.sync.ShareGrantDto
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** On the host's 320×470 dp screen, with eight items in each list, every control can be seen and tapped. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
class SmallScreenTest : AppTest() {
    /** Scrolls to the lowest node showing each text; it must be on screen with a size, its words whole. */
    private fun seen(vararg texts: String) = texts.forEach { text ->
        compose.waitForText(text)
        // The unmerged tree is searched so a label inside a merged button is matched as its own
        // node and has its own text layout to read.
        val nodes = compose.onAllNodes(hasText(text), useUnmergedTree = true)
        // When a label appears more than once, the node with the largest top edge wins: for nodes
        // whose tops are 40 and 400, the one at 400 is checked.
        val node = nodes[nodes.fetchSemanticsNodes().withIndex().maxBy { it.value.boundsInRoot.top }.index]
        // Scrolling fails for a node that is not inside a scrollable container; that failure is
        // ignored, and the display assertion below still applies.
        runCatching { node.performScrollTo() }
        node.assertIsDisplayed()
        val layouts = mutableListOf<TextLayoutResult>()
        // The semantics action fills the list with the node's layout, and single() then requires
        // exactly one layout.
        node.performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        val layout = layouts.single()
        (0 until layout.lineCount - 1).forEach { assertEquals(text, ' ', text[layout.getLineEnd(it) - 1]) }
    }

    /**
     * Capacity check-in is switched off before the test's change runs, so a change can still
     * switch it back on.
     */
    private fun start(change: (com.ralmeria.planner.domain.ProfileSettings) -> com.ralmeria.planner.domain.ProfileSettings = { it }) =
        skipOnboarding { change(it.copy(capacityCheckinEnabled = false)) }

    private fun fromSettings(button: String) {
        tab("Settings")
        scrollTo(button)
        click(button)
    }

    /**
     * The tasks are created one to eight minutes ago, so each has a different creation time. With
     * six visible, the test reaches "Task 6" by scrolling and then checks the timer's controls one
     * step at a time.
     */
    @Test fun focusListAndTimer() {
        (1..8).forEach { addTask("Task $it", createdAt = Clock.System.now() - it.minutes) }
        start { it.copy(visibleTaskCount = 6) }
        seen("Add another task")
        scrollTo("Task 6")
        seen("Task 6", "[ ]", "Start timer", ">", "Ready for next")
        click("Start timer")
        seen("Pause", "I'm done!", "+15 min", "+30 min", "Custom", "Start focus mode (body doubling)", "I can't right now", "Move to next")
        click("Custom")
        seen("Extend")
        click("I can't right now")
        // Each missed-reason entry name is turned into its button label: underscores become
        // spaces, the name is lowercased, and its first letter is capitalised, so A_B becomes "A
        // b".
        seen(*MissedReason.entries.map { it.name.replace('_', ' ').lowercase().replaceFirstChar(Char::uppercase) }.toTypedArray())
    }

    /**
     * Eight 30-minute tasks fill the week. Automatic mode must show its notice with Undo; after
     * the mode is switched to asking, Generate must offer Apply and Dismiss.
     */
    @Test fun planningHeaderCardsAndBlocks() {
        (1..8).forEach { addTask("Task $it", estimate = 30) }
        start { it.copy(scheduleChangeMode = ScheduleChangeMode.AUTOMATIC) }
        tab("Week")
        seen("Export PDF", "Add Event", "Generate")
        click("Generate")
        seen("Schedule updated automatically.", "Undo")
        scrollTo("Task 8")
        seen("Task 8")
        click("Undo")
        // The mode is written straight to the repository, not through the settings screen, and the
        // Week screen stays open for the next Generate.
        runBlocking { repository.upsertSettings(settings().copy(scheduleChangeMode = ScheduleChangeMode.ASK_ME)) }
        click("Generate")
        seen("Apply", "Dismiss")
    }

    /**
     * Eight routines, rewards and categories are stored at once, so the last of each must be
     * reachable on its management screen. The focus card then shows the two tasks added here.
     */
    @Test fun routinesRewardsCategoriesAndFocusCard() {
        addTask("Next task", createdAt = Clock.System.now() - 1.minutes)
        addTask("Now task")
        runBlocking {
            (1..8).forEach {
                repository.upsertRoutineTemplate(RoutineTemplate(RoutineTemplateId("r$it"), profile.id, "Routine $it", listOf(RoutineStep("Step $it"))))
                repository.addRewardDefinition(RewardDefinition(RewardId("w$it"), profile.id, "Reward $it", it))
                // Every category uses the home icon, and its label shows the icon name in
                // lowercase, as in "Category 8 (home)".
                repository.upsertCategory(Category(CategoryId("c$it"), profile.id, "Category $it", "#43A047", CategoryIcon.HOME))
            }
        }
        start()
        fromSettings("Manage Routines")
        scrollTo("Routine 8")
        seen("Routine 8", "Use", "Save template")
        pressBack()
        fromSettings("Manage Rewards")
        scrollTo("Reward 8 (8 points)")
        seen("Reward 8 (8 points)", "Redeem", "Add reward")
        pressBack()
        fromSettings("Manage Categories")
        // No scrollTo comes first here, because seen scrolls to each text itself.
        seen("Category 8 (home)", "other", "Add category")
        pressBack()
        fromSettings("View Focus Card")
        seen("NOW: Now task", "NEXT: Next task", "POTATO TIME")
    }

    /**
     * The stub server is closed in finally, so it stops even when an assertion fails.
     */
    @Test fun sharingFormAndBothGrantLists() {
        val server = PlannerServerStub()
        try {
            (1..8).forEach {
                // Each pair adds one grant from the signed-in account and one grant to it. They
                // are expected as "-> friendN" and "<- ownerN" rows, with Revoke and Remove
                // buttons.
                server.grants += ShareGrantDto("out$it", "c1", "Home", "alice", "friend$it", 1)
                server.grants += ShareGrantDto("in$it", "c9", "Garden", "owner$it", "alice", 1)
            }
            SignInStandIn.signIn(app, "alice")
            start { it.copy(syncServerUrl = server.url) }
            fromSettings("Sharing")
            seen("Choose a category", "Share category", "-> friend8", "Revoke", "Shared with me", "<- owner8", "Remove")
        } finally {
            server.close()
        }
    }
}
