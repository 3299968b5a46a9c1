/*
 * Runs the app under Robolectric against a PlannerServerStub that each test creates and that is
 * closed afterwards. signedInSettings signs in through SignInStandIn and stores the stub's URL in
 * the settings, and the tests then use the Settings screen like a user would. Afterwards the tests
 * check both sides: what the stub holds, and what the repository or database holds. The cases are
 * a full sync of tasks, categories, routines and rewards; reporting when sign-in is missing or the
 * server fails; push-token registration and sign-out; and creating, revoking and removing category
 * shares.
 */
package com.ralmeria.planner

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import com.ralmeria.planner.data.db.PlannerDatabase
import com.ralmeria.planner.domain.Category
import com.ralmeria.planner.domain.CategoryIcon
import com.ralmeria.planner.domain.CategoryId
import com.ralmeria.planner.domain.RewardDefinition
import com.ralmeria.planner.domain.RewardId
import com.ralmeria.planner.domain.RoutineStep
import com.ralmeria.planner.domain.RoutineTemplate
import com.ralmeria.planner.domain.RoutineTemplateId
import com.ralmeria.planner.push.PushProvider
import com.ralmeria.planner.push.PushTokenRegistrar
import com.ralmeria.planner.stubs.PlannerServerStub
import com.ralmeria.planner.stubs.SignInStandIn
import com.ralmeria.planner.sync.CategorySyncDto
import com.ralmeria.planner.sync.PushClient
import com.ralmeria.planner.sync.ShareGrantDto
import com.ralmeria.planner.sync.SyncClient
import com.ralmeria.planner.sync.TaskSyncDto
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncAndSharingTest : AppTest() {
    /**
     * JUnit builds a new test instance for each method, so every test gets a fresh stub with empty
     * grants and stores.
     */
    private val server = PlannerServerStub()

    @After fun stopServer() = server.close()

    /**
     * The URL can be overridden; by default settings point at this test's stub. The test must run
     * this before opening Settings, so the screen sees a signed-in account.
     */
    private fun signedInSettings(serverUrl: String = server.url) {
        SignInStandIn.signIn(app, "alice")
        skipOnboarding { it.copy(capacityCheckinEnabled = false, syncServerUrl = serverUrl) }
    }

    /**
     * Local data holds a task with a subtask and category c1, a routine and a reward. The stub
     * holds a tombstone for a local task, a live category and a deleted category. After one sync,
     * the status line, both stores and the local links are checked.
     */
    @Test fun syncNowPushesAndPullsAllFourKinds() {
        val local = addTask("Local task")
        runBlocking {
            repository.createSubtask(local.id, "First step", kotlinx.datetime.Clock.System.now())
            repository.upsertCategory(Category(CategoryId("c1"), profile.id, "Home", "#43A047", CategoryIcon.HOME))
            repository.updateTask(local.copy(categoryId = CategoryId("c1")))
            repository.upsertRoutineTemplate(RoutineTemplate(RoutineTemplateId("r1"), profile.id, "Evening", listOf(RoutineStep("Read", 15))))
            repository.addRewardDefinition(RewardDefinition(RewardId("w1"), profile.id, "Tea", 2))
        }
        // A task finished here and deleted on another device comes back as a tombstone.
        val finished = addTask("Finished elsewhere").also { runBlocking { repository.markDone(it) } }
        // deletedAtEpochMillis = 2 makes this copy a deletion of the task that is completed
        // locally; pulling it is expected to remove the local row.
        server.tasks[profileId] = mutableMapOf(finished.id.value to TaskSyncDto(finished.id.value, profileId, null, finished.title, null, null, "COMPLETED", null, "NORMAL", null, false, false, null, null, null, null, 1, 1, deletedAtEpochMillis = 2))
        // Only c2 is live. c3 carries a deletion time, so it must not appear among the local
        // categories afterwards.
        server.categories[profileId] = mutableMapOf(
            "c2" to CategorySyncDto("c2", profileId, "Work", "#1E88E5", "WORK", 1),
            "c3" to CategorySyncDto("c3", profileId, "Gone", "#000000", "OTHER", 1, deletedAtEpochMillis = 2),
        )
        signedInSettings()
        tab("Settings")
        scrollTo("Sync now")
        click("Sync now")
        // The status text gives the number of items sent and received, and the test waits until it
        // appears.
        compose.waitForText("Synced: 4 sent, 7 received")
        // The server's task list still holds both titles, the tombstoned one included.
        assertEquals(listOf("Finished elsewhere", "Local task"), server.tasks[profileId]!!.values.map { it.title })
        // The DAO is queried directly, so this checks that the row is gone from the database and
        // not only hidden from the task lists.
        assertNull(runBlocking { PlannerDatabase.getInstance(app).taskDao().getById(finished.id.value) })
        assertEquals(listOf("Evening"), server.routines[profileId]!!.values.map { it.name })
        assertEquals(listOf("Tea"), server.rewards[profileId]!!.values.map { it.name })
        assertEquals(listOf("Home", "Work"), runBlocking { repository.observeCategories(profileId).first() }.map { it.name })
        // Pulling a task and its category back leaves its subtasks and the category attached to it.
        assertEquals(CategoryId("c1"), runBlocking { repository.observeActiveTopLevelTasks(profileId).first() }.single().categoryId)
        assertEquals(listOf("First step"), runBlocking { repository.observeSubtasks(local.id).first() }.map { it.title })
    }

    /**
     * The test first checks the two errors shown before any request is made. It then signs in,
     * closes the stub so its URL no longer answers, stores that URL, and expects the next sync to
     * report a failure.
     */
    @Test fun syncNowAsksForSignInAndReportsAFailedServer() {
        skipOnboarding { it.copy(capacityCheckinEnabled = false) }
        tab("Settings")
        // The sign-in provider can't be reached here: its discovery fails, and that is reported.
        scrollTo("Sign in with Google")
        click("Sign in with Google")
        scrollTo("Sign-in failed: ", substring = true)
        scrollTo("Sync now")
        click("Sync now")
        compose.waitForText("Sign in first.")
        SignInStandIn.signIn(app, "alice")
        server.close()
        runBlocking { repository.upsertSettings(settings().copy(syncServerUrl = server.url)) }
        // The test switches to Focus and back to Settings before syncing again with the stored URL
        // of the closed server.
        tab("Focus")
        tab("Settings")
        scrollTo("Sync now")
        click("Sync now")
        compose.waitForText("Sync failed: ", substring = true)
    }

    @Test fun signOutAndPushTokenRegistrationWithTheSyncServer() {
        // The registrar's URL is a static value set here before sign-in. Robolectric keeps statics
        // between tests.
        PushTokenRegistrar.serverUrl = SyncClient.DEFAULT_SERVER_URL
        signedInSettings()
        tab("Settings")
        scrollTo("Sign out")
        // Registration must succeed, and the stub must then hold the current token under the
        // signed-in account ID.
        assertTrue(runBlocking { PushTokenRegistrar.registerCurrentToken(app.authManager) })
        assertEquals(PushProvider.currentToken(), server.pushTokens["alice"])
        // A credential that is not a JWT is refused, and registerToken reports this by returning
        // false.
        assertFalse(runBlocking { PushClient().registerToken(server.url, "not-a-jwt", "refused") })
        click("Sign out")
        compose.waitForText("Sign in with Google")
        assertTrue(!app.authManager.isSignedIn())
    }

    /**
     * The stub starts with one grant to the signed-in account. The test shares c1 through the
     * form, first without an account ID and then with one. It revokes the outgoing share, removes
     * the incoming one, and expects the stub to hold no grants at the end.
     */
    @Test fun sharingListsSharesRevokesAndRemoves() {
        runBlocking { repository.upsertCategory(Category(CategoryId("c1"), profile.id, "Home", "#43A047", CategoryIcon.HOME)) }
        server.grants += ShareGrantDto("g0", "c9", "Garden", "carol", "alice", 1)
        signedInSettings()
        tab("Settings")
        scrollTo("Sharing")
        click("Sharing")
        compose.waitForText("alice")
        compose.waitForText("<- carol")
        click("Choose a category")
        click("Home")
        click("Share category")
        compose.waitForText("Enter the other person's account ID first.")
        // The field is found as the editable node that shows its label text, and its content is
        // replaced rather than appended to.
        compose.onNode(hasSetTextAction() and hasText("Their account ID")).performTextReplacement("bob")
        click("Share category")
        compose.waitForText("-> bob")
        assertEquals("c1", server.grants.single { it.granteeProfileId == "bob" }.categoryId)
        click("Revoke")
        // Revoking is asynchronous, so the test waits until the row has gone.
        eventually { !compose.hasNode("-> bob") }
        click("Remove")
        eventually { !compose.hasNode("<- carol") }
        assertTrue(server.grants.isEmpty())
    }
}
