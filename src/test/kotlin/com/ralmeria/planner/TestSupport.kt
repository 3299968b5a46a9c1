package com.ralmeria.planner

import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ApplicationProvider
import com.ralmeria.planner.data.db.PlannerDatabase
import com.ralmeria.planner.domain.Profile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/** The application Robolectric started from the manifest, with its repository. */
val app: PlannerApplication get() = ApplicationProvider.getApplicationContext()

/**
 * Robolectric keeps statics between tests: drop the database singleton so each test gets its own
 * file. The old one stays open, as flows of the finished test may still read it.
 */
fun resetDatabase() {
    PlannerDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}

/** Waits for PlannerApplication to seed the profile "Me" and its settings. */
fun seededProfile(): Profile {
    val deadline = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < deadline) {
        val profile = runBlocking { app.repository.observePrimaryProfile().first() }
        if (profile != null && runBlocking { app.repository.observeSettings(profile.id.value).first() } != null) return profile
        Thread.sleep(20)
    }
    error("no profile was seeded")
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

fun SemanticsNodeInteractionsProvider.hasNode(text: String) =
    onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

/** Starts MainActivity as a user does; each test gets a fresh database. */
abstract class AppTest {
    @get:org.junit.Rule val compose = androidx.compose.ui.test.junit4.createAndroidComposeRule<MainActivity>()

    @org.junit.After fun closeDatabase() = resetDatabase()

    val repository get() = app.repository
    val profile: Profile by lazy { seededProfile() }
    val profileId: String get() = profile.id.value

    fun settings(): com.ralmeria.planner.domain.ProfileSettings =
        runBlocking { repository.observeSettings(profileId).first()!! }

    /** Lets the app run until [check] holds, for at most ten seconds. */
    fun eventually(check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            compose.waitForIdle()
            if (check()) return
            check(System.currentTimeMillis() < deadline) { "condition still not met after 10 s" }
            Thread.sleep(20)
        }
    }

    /** Waits until the stored settings satisfy [check]. */
    fun awaitSettings(check: (com.ralmeria.planner.domain.ProfileSettings) -> Boolean) = eventually { check(settings()) }

    /** Marks onboarding done (with [change] applied) and waits for the main navigation. */
    fun skipOnboarding(change: (com.ralmeria.planner.domain.ProfileSettings) -> com.ralmeria.planner.domain.ProfileSettings = { it }) {
        runBlocking { repository.upsertSettings(change(settings()).copy(onboardingCompleted = true)) }
        compose.waitForText("Settings")
    }

    /** Scrolls the screen's list to [text], once the list has loaded. */
    fun scrollTo(text: String, substring: Boolean = false) = eventually {
        runCatching {
            compose.onNode(androidx.compose.ui.test.hasScrollToIndexAction()).performScrollToNode(hasText(text, substring = substring))
        }.isSuccess
    }

    fun click(text: String, substring: Boolean = false) {
        compose.waitForText(text, substring)
        compose.onAllNodes(hasText(text, substring = substring) and androidx.compose.ui.test.hasClickAction())[0]
            .performSemanticsAction(androidx.compose.ui.semantics.SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    fun tab(label: String) = click(label)

    /** Clicks the [button] that stands level with the text [row]. */
    fun clickLevelWith(button: String, row: String) {
        compose.waitForText(row)
        val buttons = compose.onAllNodes(hasText(button) and androidx.compose.ui.test.hasClickAction())
        var index = -1
        // The button may show a moment after the row, once the screen has the new state.
        eventually {
            val y = compose.onAllNodes(hasText(row))[0].fetchSemanticsNode().boundsInRoot.center.y
            index = buttons.fetchSemanticsNodes().indexOfFirst { y in it.boundsInRoot.top..it.boundsInRoot.bottom }
            index >= 0
        }
        buttons[index].performSemanticsAction(androidx.compose.ui.semantics.SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /** Flips the switch in the row of [label]: the switch level with the label. */
    fun toggle(label: String) {
        if (compose.onAllNodes(androidx.compose.ui.test.hasScrollAction()).fetchSemanticsNodes().isNotEmpty()) scrollTo(label)
        val y = compose.onNode(hasText(label)).fetchSemanticsNode().boundsInRoot.center.y
        val switches = compose.onAllNodes(androidx.compose.ui.test.isToggleable())
        val index = switches.fetchSemanticsNodes().indexOfFirst { y in it.boundsInRoot.top..it.boundsInRoot.bottom }
        switches[index].performSemanticsAction(androidx.compose.ui.semantics.SemanticsActions.OnClick)
        compose.waitForIdle()
    }
}

/** Stores an active task of the test's profile and returns it. */
fun AppTest.addTask(
    title: String,
    due: kotlinx.datetime.Instant? = null,
    priority: com.ralmeria.planner.domain.Priority = com.ralmeria.planner.domain.Priority.NORMAL,
    effort: com.ralmeria.planner.domain.Effort? = null,
    estimate: Int? = null,
    createdAt: kotlinx.datetime.Instant = kotlinx.datetime.Clock.System.now(),
): com.ralmeria.planner.domain.Task {
    val task = com.ralmeria.planner.domain.Task(
        id = com.ralmeria.planner.domain.TaskId(java.util.UUID.randomUUID().toString()),
        profileId = profile.id, categoryId = null, title = title, priority = priority, effort = effort,
        dueAt = due, estimatedDurationMinutes = estimate, createdAt = createdAt, updatedAt = createdAt,
    )
    runBlocking { repository.upsertTask(task) }
    return task
}
