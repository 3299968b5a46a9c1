/*
 * Drives the focus screen through its Compose UI under Robolectric, then checks the result in
 * three places: what the screen shows, what the repository and database hold, and what alarms
 * Robolectric's shadow AlarmManager has queued. Each test seeds tasks with addTask first, and may
 * schedule reminders directly, before opening the screen, so the screen starts with known data.
 * Database writes started by a click are read back inside eventually, because they may land after
 * the click returns. The timer test advances the main looper by fixed amounts and reads the
 * countdown back with timerSeconds, so its arithmetic depends on those exact steps.
 */
package com.ralmeria.planner

import android.app.AlarmManager
import android.content.Context
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import com.ralmeria.planner.data.db.PlannerDatabase
import com.ralmeria.planner.domain.CapacityLevel
import com.ralmeria.planner.domain.Effort
import com.ralmeria.planner.domain.MissedReason
import com.ralmeria.planner.domain.Priority
import com.ralmeria.planner.domain.ReminderMode
import com.ralmeria.planner.domain.SubtaskStatus
import com.ralmeria.planner.domain.TaskStatus
import com.ralmeria.planner.notifications.ReminderScheduler
import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class FocusTest : AppTest() {
    /**
     * Read once per test instance so that the createdAt and due offsets within one test share a
     * base.
     */
    private val now = Clock.System.now()

    /**
     * capacityCheckinEnabled is forced off before change runs, so the check-in prompt does not
     * cover the list, while a test's change can still switch it back on.
     */
    private fun focus(change: (com.ralmeria.planner.domain.ProfileSettings) -> com.ralmeria.planner.domain.ProfileSettings = { it }) =
        skipOnboarding { change(it.copy(capacityCheckinEnabled = false)) }

    private fun taskRow(title: String) = compose.waitForText(title)

    /**
     * Returns the raw database row, with status as a string and times as epoch millis, not the
     * domain Task. The !! makes a missing row fail the test.
     */
    private fun stored(id: com.ralmeria.planner.domain.TaskId) =
        runBlocking { PlannerDatabase.getInstance(app).taskDao().getById(id.value) }!!

    /** The countdown on the timer screen, in seconds. */
    private fun timerSeconds(): Int {
        compose.waitForIdle()
        // Gathers the text of every node containing a colon. Regex.matches needs the whole string
        // to fit, so labels that merely contain a colon are skipped and only a bare countdown such
        // as "7:55" is picked.
        val text = compose.onAllNodes(androidx.compose.ui.test.hasText(":", substring = true)).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.Text).orEmpty() }
            .map { it.text }.first { Regex("""\d+:\d\d""").matches(it) }
        // Minutes and seconds are split at the colon, e.g. "7:55" gives 7 * 60 + 55 = 475.
        return text.substringBefore(':').toInt() * 60 + text.substringAfter(':').toInt()
    }

    /**
     * Task 1 is created 1 minute ago and Task 5 five minutes ago. The check that Task 1 shows and
     * Task 4 does not ties the first three places to the most recently created tasks.
     */
    @Test fun showsAtMostVisibleCountAndRevealsMore() {
        (1..5).forEach { addTask("Task $it", createdAt = now - it.minutes) }
        focus()
        compose.waitForText("Showing 3 of 5")
        assertTrue(compose.hasNode("Task 1") && !compose.hasNode("Task 4"))
        // Revealing more lifts the cap to all five tasks, and the reveal button then disappears.
        click("Ready for next")
        compose.waitForText("Showing 5 of 5")
        assertTrue(!compose.hasNode("Ready for next"))
    }

    @Test fun unlimitedCountShowsEveryTask() {
        (1..4).forEach { addTask("Task $it") }
        // A null visibleTaskCount is the unlimited setting; the count label then carries
        // "(unlimited)".
        focus { it.copy(visibleTaskCount = null) }
        compose.waitForText("Showing 4 of 4 (unlimited)")
    }

    @Test fun addTaskStoresItAndSchedulesItsReminder() {
        focus { it.copy(defaultSnoozeMinutes = 15) }
        click("Add another task")
        compose.waitForText("Save task")
        // This first save has an empty title, and the next line proves it stores nothing.
        click("Save task")
        assertEquals(0, runBlocking { repository.observeActiveTopLevelTasks(profileId).first() }.size)
        compose.onNode(hasSetTextAction() and hasText("Title")).performTextReplacement("Call the dentist")
        compose.onNode(hasSetTextAction() and hasText("Due (YYYY-MM-DD HH:MM)")).performTextReplacement("2031-03-04 09:30")
        compose.onNode(hasSetTextAction() and hasText("Estimate (minutes)")).performTextReplacement("20")
        click("Save task")
        compose.waitForText("Showing 1 of 1")
        val task = runBlocking { repository.observeActiveTopLevelTasks(profileId).first() }.single()
        assertEquals(20, task.estimatedDurationMinutes)
        // The reminder must fire exactly at the due time. Its intent carries the profile's
        // defaultSnoozeMinutes (15 here) as the "snooze_minutes" extra.
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextScheduledAlarm!!
        assertEquals(task.dueAt!!.toEpochMilliseconds(), alarm.triggerAtTime)
        assertEquals(15, shadowOf(alarm.operation).savedIntent.getIntExtra("snooze_minutes", 0))
    }

    /** The task ids of the reminder alarms AlarmManager holds. */
    private fun alarmedTaskIds() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        .map { shadowOf(it.operation).savedIntent.getStringExtra("task_id") }

    @Test fun checkingOffATaskRemovesItAddsPointsAndCancelsItsReminder() {
        // The reminders for both tasks are scheduled before the screen opens, so that cancelling
        // one of them is visible in the shadow's alarm list.
        val tasks = listOf(addTask("Write report", due = now + 1.days, effort = Effort.HIGH), addTask("Buy groceries", due = now + 2.days))
        tasks.forEach { ReminderScheduler.scheduleForTask(app, it, ReminderMode.GENTLE) }
        focus()
        clickLevelWith("[ ]", "Write report")
        compose.waitForText("Showing 1 of 1")
        // A HIGH-effort task is worth 3 points, the same value RepositoryTest checks through
        // markDone.
        eventually { runBlocking { repository.observePointsBalance(profileId).first() } == 3 }
        // Only the second task's reminder may remain after the first task is checked off.
        assertEquals(listOf(tasks[1].id.value), alarmedTaskIds())
    }

    @Test fun capacityCheckinIsRecordedForToday() {
        // skipOnboarding is called directly rather than through focus, so the capacity check-in
        // stays enabled and its prompt appears.
        skipOnboarding()
        compose.waitForText("How much do you have left today?")
        click("LOW")
        eventually { runBlocking { repository.getTodaysCapacityCheckin(profileId) } == CapacityLevel.LOW }
        eventually { !compose.hasNode("How much do you have left today?") }
    }

    @Test fun recoveryEssentialsOnlyShowsALighterList() {
        // The recovery prompt is offered once an overdue task exists. Essentials mode then shows 1
        // of the 2 tasks, and the one kept is the urgent one.
        addTask("Overdue chore", due = now - 2.hours)
        addTask("Urgent bill", priority = Priority.URGENT)
        focus()
        click("Show me only essentials")
        compose.waitForText("Essentials Only mode -- lighter workload showing.")
        compose.waitForText("Showing 1 of 2")
        taskRow("Urgent bill")
    }

    @Test fun recoveryRescheduleMovesPastDueTasksIntoTheFuture() {
        // The task is due 2 days and 1 hour ago, so moving it by 3 days puts it 23 hours ahead,
        // which is the condition eventually waits for.
        val late = addTask("Overdue chore", due = now - 2.days - 1.hours)
        focus()
        click("Help me reschedule")
        eventually { stored(late.id).dueAtEpochMillis!! > Clock.System.now().toEpochMilliseconds() }
        // The shift is exactly three days from the old due time, not from now.
        assertEquals((late.dueAt!! + 3.days).toEpochMilliseconds(), stored(late.id).dueAtEpochMillis)
        // After rescheduling, the recovery banner is gone.
        assertTrue(!compose.hasNode("A few things slipped through"))
    }

    @Test fun recoveryReviewShowsEverythingAndLeaveAloneChangesNothing() {
        val late = addTask("Overdue chore", due = now - 1.hours)
        (1..4).forEach { addTask("Task $it") }
        focus()
        click("Let me review everything")
        // Review shows all 5 tasks even though the visible count defaults to 3. Leaving the tasks
        // alone keeps the overdue due time unchanged.
        compose.waitForText("Showing 5 of 5")
        assertEquals(late.dueAt!!.toEpochMilliseconds(), stored(late.id).dueAtEpochMillis)
    }

    @Test fun subtasksArePlannedAddedTickedAndUnticked() {
        // Planning splits this title at the commas and the "and" into three capitalised steps, as
        // the asserted list shows.
        val task = addTask("Pack bags, book taxi and print tickets")
        focus()
        taskRow(task.title)
        click(">")
        click("Plan steps for me")
        compose.waitForText("Book taxi")
        compose.onNode(hasSetTextAction() and hasText("Add subtask")).performTextReplacement("Water plants")
        click("Add")
        compose.waitForText("Water plants")
        val subtasks = { runBlocking { repository.observeSubtasks(task.id).first() } }
        // A subtask added by hand is appended after the planned steps.
        assertEquals(listOf("Pack bags", "Book taxi", "Print tickets", "Water plants"), subtasks().map { it.title })
        // The first step is ticked and then unticked. Afterwards every subtask must be NOT_STARTED
        // again.
        clickLevelWith("[ ]", "Pack bags")
        eventually { subtasks().first().status == SubtaskStatus.DONE }
        clickLevelWith("[x]", "Pack bags")
        eventually { subtasks().all { it.status == SubtaskStatus.NOT_STARTED } }
    }

    @Test fun timerCountsDownPausesExtendsAndFinishes() {
        val task = addTask("Read chapter", due = now + 1.days, estimate = 10)
        ReminderScheduler.scheduleForTask(app, task, ReminderMode.GENTLE)
        focus()
        click("Start timer")
        // An estimate of 10 minutes starts the countdown at 10:00.
        compose.waitForText("10:00")
        ShadowLooper.idleMainLooper(125, TimeUnit.SECONDS)
        val running = timerSeconds()
        // After 125 looper seconds, the check accepts any count from 300 to 599 rather than an
        // exact 475.
        assertTrue("$running", running in 300..599)
        click("Pause")
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
        // While paused, 30 seconds of idling must leave the count unchanged.
        assertEquals(running, timerSeconds())
        // Extending restarts the clock; the new total shows from the next tick on.
        click("+15 min")
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // +15 min adds 900 s, and one tick takes 1 s off, e.g. 475 becomes 475 + 900 - 1 = 1374.
        assertEquals(running + 15 * 60 - 1, timerSeconds())
        click("Custom")
        compose.onNode(hasSetTextAction() and hasText("Minutes")).performTextReplacement("5")
        click("Extend")
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // A custom 5 minutes adds another 300 s plus one more tick, giving a total of running +
        // 1200 - 2.
        assertEquals(running + 20 * 60 - 2, timerSeconds())
        click("I'm done!")
        eventually { stored(task.id).actualDurationMinutes != null }
        assertEquals("completed", stored(task.id).status)
        // Elapsed seconds are the 600 - running that passed before the pause plus the two later
        // ticks. Integer division turns them into minutes, e.g. (600 - 475 + 2) / 60 = 2.
        assertEquals((600 - running + 2) / 60, stored(task.id).actualDurationMinutes)
        // Finishing the task also removes its reminder alarm.
        assertEquals(emptyList<String>(), alarmedTaskIds())
    }

    @Test fun timerCantRightNowRecordsTheReason() {
        val task = addTask("Phone the bank")
        focus()
        click("Start timer")
        click("I can't right now")
        click("Waiting on someone")
        // The reason is stored as the enum name, and the task's status becomes "waiting".
        eventually { stored(task.id).waitingReason == MissedReason.WAITING_ON_SOMEONE.name }
        assertEquals("waiting", stored(task.id).status)
    }
}
