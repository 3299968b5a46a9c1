/*
 * Tests PlannerRepository directly against an in-memory Room database, with no UI involved. Each
 * test instance builds its own database and, in init, seeds profile "me" with default settings;
 * @After closes the database. The task helper stores a task whose id is its title, so titles must
 * be unique within a test. The tests cover the active list, points and rewards, capacity check-ins
 * by local day, template instantiation, replacement of generated blocks, the JSON export,
 * analytics opt-in and account deletion.
 */
package com.ralmeria.planner

import androidx.room.Room
import com.ralmeria.planner.data.db.PlannerDatabase
import com.ralmeria.planner.data.repository.PlannerRepository
import com.ralmeria.planner.domain.AnalyticsEvent
import com.ralmeria.planner.domain.BlockKind
import com.ralmeria.planner.domain.CapacityLevel
import com.ralmeria.planner.domain.Category
import com.ralmeria.planner.domain.CategoryIcon
import com.ralmeria.planner.domain.CategoryId
import com.ralmeria.planner.domain.Effort
import com.ralmeria.planner.domain.Profile
import com.ralmeria.planner.domain.ProfileId
import com.ralmeria.planner.domain.ProfileSettings
import com.ralmeria.planner.domain.RewardDefinition
import com.ralmeria.planner.domain.RewardId
import com.ralmeria.planner.domain.RoutineStep
import com.ralmeria.planner.domain.RoutineTemplate
import com.ralmeria.planner.domain.RoutineTemplateId
import com.ralmeria.planner.domain.ScheduleBlock
import com.ralmeria.planner.domain.Task
import com.ralmeria.planner.domain.TaskId
import com.ralmeria.planner.domain.TaskStatus
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.todayIn
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    /**
     * allowMainThreadQueries lets the tests call the database from runBlocking on the test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(app, PlannerDatabase::class.java).allowMainThreadQueries().build()
    private val repository = PlannerRepository(db)
    private val me = ProfileId("me")
    private val now = Clock.System.now()

    init {
        runBlocking {
            repository.upsertProfile(Profile(me, "Me"))
            repository.upsertSettings(ProfileSettings(me))
        }
    }

    @After fun close() {
        db.close()
        resetDatabase()
    }

    /**
     * The id is taken from the title and the task is written as soon as it is built, so it can be
     * passed straight to markDone.
     */
    private fun task(title: String, status: TaskStatus = TaskStatus.ACTIVE, parent: TaskId? = null, effort: Effort? = null) =
        Task(TaskId(title), me, null, title, parentTaskId = parent, status = status, effort = effort, createdAt = now, updatedAt = now)
            .also { runBlocking { repository.upsertTask(it) } }

    /**
     * With no analytics identity for the profile, the count is 0.
     */
    private fun events() = runBlocking { db.analyticsDao().getIdentity("me")?.let { db.analyticsDao().countEvents(it.analyticsId) } ?: 0 }

    @Test fun activeListHoldsActiveAndWaitingTopLevelTasksOnly() = runBlocking {
        val parent = task("parent")
        task("waiting", TaskStatus.WAITING)
        task("done", TaskStatus.DONE)
        task("child", parent = parent.id)
        // WAITING tasks count as active, while DONE tasks and subtasks are left out.
        assertEquals(setOf("parent", "waiting"), repository.observeActiveTopLevelTasks("me").first().map { it.title }.toSet())
        assertEquals(TaskStatus.WAITING, repository.observeActiveTopLevelTasks("me").first().single { it.title == "waiting" }.status)
    }

    @Test fun markDoneAddsPointsByEffortEachTime() = runBlocking {
        repository.markDone(task("a", effort = Effort.HIGH))
        repository.markDone(task("b", effort = Effort.MEDIUM))
        repository.markDone(task("c"))
        // HIGH gives 3, as the redeem test shows, so the MEDIUM task and the task with no effort
        // add the other 3.
        assertEquals(6, repository.observePointsBalance("me").first())
        assertTrue(repository.observeActiveTopLevelTasks("me").first().isEmpty())
    }

    @Test fun redeemIsRefusedWhenTheBalanceIsShort() = runBlocking {
        repository.markDone(task("a", effort = Effort.HIGH))
        // A cost of 4 against 3 points is refused and leaves the balance at 3.
        assertFalse(repository.redeemReward(RewardDefinition(RewardId("r"), me, "Movie", 4), "me"))
        assertEquals(3, repository.observePointsBalance("me").first())
        // A cost equal to the balance is allowed and brings it to 0. A reward with a null cost is
        // then redeemed even at zero.
        assertTrue(repository.redeemReward(RewardDefinition(RewardId("r"), me, "Tea", 3), "me"))
        assertEquals(0, repository.observePointsBalance("me").first())
        assertTrue(repository.redeemReward(RewardDefinition(RewardId("f"), me, "Walk", null), "me"))
    }

    @Test fun capacityCheckinIsKeptPerProfileForToday() = runBlocking {
        assertNull(repository.getTodaysCapacityCheckin("me"))
        repository.recordCapacityCheckin("me", CapacityLevel.GOOD)
        // A second check-in on the same day replaces the first.
        repository.recordCapacityCheckin("me", CapacityLevel.LOW)
        assertEquals(CapacityLevel.LOW, repository.getTodaysCapacityCheckin("me"))
        assertNull(repository.getTodaysCapacityCheckin("other"))
        // In a zone whose date differs from UTC's right now, the check-in counts for the local day.
        val deviceZone = java.util.TimeZone.getDefault()
        // Etc zone names invert the sign, so "Etc/GMT+12" is UTC-12. Before noon UTC that zone is
        // on the previous date, and after noon UTC+14 is on the next date. For example, at 05:00
        // UTC, UTC-12 reads 17:00 the day before.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(if (now.toLocalDateTime(TimeZone.UTC).hour < 12) "Etc/GMT+12" else "Etc/GMT-14"))
        try {
            repository.recordCapacityCheckin("me", CapacityLevel.GOOD)
            val localDay = Clock.System.todayIn(TimeZone.currentSystemDefault()).toEpochDays().toLong()
            // The row key is the profile id joined to the local epoch day. Its stored epochDay
            // must be the local day, not UTC's.
            assertEquals(localDay, db.capacityCheckinDao().get("me_$localDay")?.epochDay)
        } finally {
            // The default zone is restored in finally, so a failed assertion cannot leave it
            // changed for later tests.
            java.util.TimeZone.setDefault(deviceZone)
        }
    }

    @Test fun instantiateTemplateMakesAParentWithOneSubtaskPerStep() = runBlocking {
        val template = RoutineTemplate(RoutineTemplateId("t"), me, "Morning", listOf(RoutineStep("Shower", 10), RoutineStep("Dress")), Effort.LOW)
        repository.instantiateTemplate(template, "me")
        val parent = repository.observeActiveTopLevelTasks("me").first().single()
        // The parent equals a Task with only the title, effort and template id set, and its
        // updatedAt matches its createdAt.
        assertEquals(Task(parent.id, me, null, "Morning", effort = Effort.LOW, createdFromTemplateId = template.id, createdAt = parent.createdAt, updatedAt = parent.createdAt), parent)
        val steps = db.taskDao().observeSubtasks(parent.id.value).first()
        // Steps keep their order and estimates, and a missing estimate stays null.
        assertEquals(listOf("Shower" to 10, "Dress" to null), steps.map { it.title to it.estimatedDurationMinutes })
        assertTrue(steps.all { it.createdFromTemplateId == "t" && it.profileId == "me" })
    }

    @Test fun generatedBlocksAreReplacedAndRestoredWhileManualBlocksStay() = runBlocking {
        val start = Instant.parse("2026-12-14T00:00:00Z")
        fun block(id: String, kind: BlockKind = BlockKind.FLEXIBLE, manual: Boolean = false) =
            ScheduleBlock(id, me, null, id, start + 8.hours, start + 9.hours, kind, manual)
        val range = start.toEpochMilliseconds() to (start + 24.hours).toEpochMilliseconds()
        repository.addManualFixedBlock(block("event", BlockKind.FIXED))
        repository.replaceGeneratedBlocks("me", range.first, range.second, listOf(block("old")))
        // Blocks are replaced only within the range; the call returns the generated blocks it
        // removed, here just "old".
        val replaced = repository.replaceGeneratedBlocks("me", range.first, range.second, listOf(block("new"), block("sneaky", manual = true)))
        assertEquals(listOf("old"), replaced.map { it.id })
        // The manual event survives the replacement. "sneaky", passed in flagged as manual, is not
        // stored.
        assertEquals(setOf("event", "new"), repository.getBlocksInRange("me", range.first, range.second).map { it.id }.toSet())
        // Restoring puts "old" back and drops "new", while the event stays a manual override.
        repository.restoreBlocks("me", range.first, range.second, replaced)
        assertEquals(setOf("event", "old"), repository.getBlocksInRange("me", range.first, range.second).map { it.id }.toSet())
        assertTrue(repository.getBlocksInRange("me", range.first, range.second).single { it.id == "event" }.isManualOverride)
    }

    @Test fun exportJsonHoldsProfileSettingsCategoriesAndTasks() = runBlocking {
        repository.upsertCategory(Category(CategoryId("c"), me, "Home \"base\"", "#fff", CategoryIcon.HOME))
        task("Pay \"rent\"")
        task("Back up C:\\Users\\sam\\docs")
        task("Call mum\n\tthen dad")
        val json = repository.exportMyDataAsJson("me")
        val titles = Json.parseToJsonElement(json).jsonObject["tasks"]!!.jsonArray.map { it.jsonObject["title"]!!.jsonPrimitive.content }
        // Double quotes come out as single quotes. Backslashes, newlines and tabs come back
        // unchanged after a JSON parser reads the text.
        assertEquals(setOf("Pay 'rent'", "Back up C:\\Users\\sam\\docs", "Call mum\n\tthen dad"), titles.toSet())
        // The export uses ": " spacing and writes categories as objects holding only a name, so
        // these exact fragments must appear.
        listOf("\"displayName\": \"Me\"", "\"onboardingCompleted\": false", "{\"name\": \"Home 'base'\"}", "\"title\": \"Pay 'rent'\", \"status\": \"active\", \"priority\": \"NORMAL\"")
            .forEach { assertTrue(json, json.contains(it)) }
    }

    @Test fun analyticsAreRecordedOnlyWhenOptedInAndDeleteAccountRemovesEverything() = runBlocking {
        val event = AnalyticsEvent(eventType = "x", occurredAt = now)
        repository.logAnalyticsEvent("me", event)
        // With opt-in off, the event is dropped and no analytics identity is created.
        assertEquals(0, events())
        assertNull(db.analyticsDao().getIdentity("me"))
        repository.upsertSettings(ProfileSettings(me, analyticsOptIn = true))
        repository.logAnalyticsEvent("me", event)
        repository.logAnalyticsEvent("me", event)
        // After opting in, each logged event is stored, even when the same event is logged twice.
        assertEquals(2, events())

        task("t")
        repository.upsertCategory(Category(CategoryId("c"), me, "Home", "#fff", CategoryIcon.HOME))
        repository.markDone(task("u"))
        repository.recordCapacityCheckin("me", CapacityLevel.LOW)
        // Deleting the account removes the profile, settings, categories, points, check-ins,
        // analytics events and tasks, as each following assertion checks.
        repository.deleteMyAccountAndData("me")
        assertNull(repository.getTodaysCapacityCheckin("me"))
        assertEquals(0, repository.profileCount())
        assertNull(repository.observeSettings("me").first())
        assertTrue(repository.observeCategories("me").first().isEmpty())
        assertEquals(0, repository.observePointsBalance("me").first())
        assertEquals(0, events())
        assertNull(db.taskDao().getById("t"))
    }
}
