/*
 * Unit tests for voice task parsing, recurrence expansion, the scheduler and task decomposition,
 * each comparing exact outputs for fixed inputs. The scheduler tests set the JVM default zone to
 * UTC before each test and restore it afterwards, so hour offsets from midnight UTC read as local
 * times.
 */
package com.ralmeria.planner

import com.ralmeria.planner.domain.BlockKind
import com.ralmeria.planner.domain.Effort
import com.ralmeria.planner.domain.Priority
import com.ralmeria.planner.domain.ProfileId
import com.ralmeria.planner.domain.RecurrenceRule
import com.ralmeria.planner.domain.RecurrenceRuleId
import com.ralmeria.planner.domain.ScheduleBlock
import com.ralmeria.planner.domain.Task
import com.ralmeria.planner.domain.TaskDecomposer
import com.ralmeria.planner.domain.TaskId
import com.ralmeria.planner.domain.VoiceTaskParser
import com.ralmeria.planner.domain.occurrencesIn
import com.ralmeria.planner.scheduler.ScheduleExplanation
import com.ralmeria.planner.scheduler.ScheduleResult
import com.ralmeria.planner.scheduler.Scheduler
import com.ralmeria.planner.scheduler.SleepWindow
import java.time.DayOfWeek
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class VoiceTaskParserTest {
    /**
     * ParsedTask holds, in order, the title, the weekday (Friday is 5, Monday is 1), the hour in
     * 24-hour form, the minute and the duration in minutes. Here "3:30 pm" becomes 15 and 30, and
     * "20 min" becomes 20.
     */
    @Test fun readsTitleWeekdayTimeAndDuration() {
        assertEquals(
            VoiceTaskParser.ParsedTask("stretch", 5, 15, 30, 20),
            VoiceTaskParser.parse("Remind me to stretch Friday at 3:30 pm 20 min"),
        )
        // "12 am" is hour 0 and "2 hours" is 120 minutes; with no weekday named, that field stays
        // null.
        assertEquals(VoiceTaskParser.ParsedTask("Nap", null, 0, 0, 120), VoiceTaskParser.parse("Nap at 12 am 2 hours"))
        assertEquals(VoiceTaskParser.ParsedTask("Laundry", 1, null, null, null), VoiceTaskParser.parse("Laundry Monday"))
        // With two weekdays the later one, Monday, is expected, and lower case is read.
        assertEquals(1, VoiceTaskParser.parse("Laundry friday or monday").dayOfWeek)
        assertEquals("Tuesday", VoiceTaskParser.parse("Tuesday").title)
        // The unit is matched in any case, and the word "four" stays in the title.
        assertEquals(VoiceTaskParser.ParsedTask("Read chapter four", null, null, null, 30), VoiceTaskParser.parse("Read chapter four 30 Minutes"))
    }
}

class RecurrenceTest {
    private val id = RecurrenceRuleId("r")
    /**
     * 2026-12-14 is a Monday, and ranges are inclusive at both ends: Monday to Sunday gives seven
     * daily dates.
     */
    private val mon = LocalDate(2026, 12, 14)

    @Test fun expandsEachKindOfRuleWithinTheRange() {
        val sun = LocalDate(2026, 12, 20)
        assertEquals(7, RecurrenceRule.Daily(id).occurrencesIn(mon, sun).size)
        assertEquals((14..18).map { LocalDate(2026, 12, it) }, RecurrenceRule.Weekdays(id).occurrencesIn(mon, sun))
        assertEquals(listOf(mon, sun), RecurrenceRule.SelectedDays(id, setOf(DayOfWeek.MONDAY, DayOfWeek.SUNDAY)).occurrencesIn(mon, sun))
        assertEquals(listOf(LocalDate(2026, 12, 17)), RecurrenceRule.Weekly(id, dayOfWeek = DayOfWeek.THURSDAY).occurrencesIn(mon, sun))
        // An interval of 2 yields every other Thursday from the first one in range, crossing the
        // year: 17 and 31 December, then 14 January.
        assertEquals(listOf(LocalDate(2026, 12, 17), LocalDate(2026, 12, 31), LocalDate(2027, 1, 14)), RecurrenceRule.Weekly(id, 2, DayOfWeek.THURSDAY).occurrencesIn(mon, LocalDate(2027, 1, 17)))
        val year = LocalDate(2027, 12, 31)
        // Day 31 is skipped in months that lack it rather than moved, so February and April 2027
        // give nothing.
        assertEquals(listOf(LocalDate(2027, 1, 31), LocalDate(2027, 3, 31)), RecurrenceRule.Monthly(id, 31).occurrencesIn(LocalDate(2027, 1, 1), LocalDate(2027, 4, 30)))
        // Only 14 February 2027 falls in range; the 2026 date is before the Monday start.
        assertEquals(listOf(LocalDate(2027, 2, 14)), RecurrenceRule.Yearly(id, 2, 14).occurrencesIn(mon, year))
        assertEquals(listOf(sun), RecurrenceRule.Custom(id, listOf(sun, year)).occurrencesIn(mon, sun))
    }

    @Test(expected = IllegalArgumentException::class)
    fun refusesAnInvertedRange() {
        RecurrenceRule.Daily(id).occurrencesIn(mon, LocalDate(2026, 12, 1))
    }
}

class SchedulerTest {
    private val day = Instant.parse("2026-12-14T00:00:00Z")
    private val sleep = SleepWindow(23, 0, 7, 0)
    private val deviceZone = java.util.TimeZone.getDefault()

    @Before fun inUtc() = java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"))

    @After fun restoreZone() = java.util.TimeZone.setDefault(deviceZone)

    private fun task(id: String, minutes: Int, effort: Effort? = null, splittable: Boolean = false, due: Instant? = null, priority: Priority = Priority.NORMAL) =
        Task(TaskId(id), ProfileId("p"), null, id, effort = effort, splittable = splittable, dueAt = due, priority = priority,
            estimatedDurationMinutes = minutes, createdAt = day, updatedAt = day)

    /**
     * The ceiling is in minutes per day, as respectsTheDailyWorkloadCeiling shows. The buffer is
     * the gap in minutes kept around fixed blocks.
     */
    private fun schedule(tasks: List<Task>, fixed: List<ScheduleBlock> = emptyList(), days: Int = 1, ceiling: Int = 600, buffer: Int = 0): ScheduleResult =
        Scheduler.generateSchedule("p", day, day + days.days, fixed, tasks, sleep, buffer, ceiling, 0)

    private fun ScheduleResult.placed(id: String) = blocks.filter { it.taskId == TaskId(id) }

    @Test fun placesTasksByDueThenPriorityOutsideSleep() {
        val result = schedule(listOf(task("later", 30, due = day + 20.hours), task("urgent", 30, priority = Priority.URGENT), task("soon", 60, due = day + 10.hours)))
        // Tasks with a due date come first, earliest due first, so the undated URGENT task is
        // last. The first block starts at 07:00, as sleep ends.
        assertEquals(listOf("soon", "later", "urgent"), result.blocks.map { it.title })
        assertEquals(day + 7.hours, result.blocks.first().startAt)
        assertTrue(result.blocks.all { it.kind == BlockKind.FLEXIBLE && it.profileId == ProfileId("p") })
        assertTrue(result.diff.explanations.all { it is ScheduleExplanation.Placed })
    }

    @Test fun keepsTheTransitionBufferAroundFixedBlocks() {
        val fixed = ScheduleBlock("f", ProfileId("p"), null, "Class", day + 8.hours, day + 9.hours, BlockKind.FIXED, true)
        val result = schedule(listOf(task("a", 60), task("b", 30)), listOf(fixed), buffer = 15)
        // A 60-minute task at 07:00 would end at 08:00 with no 15-minute gap before the 08:00
        // class, so it moves to 09:15, while the 30-minute task fits at 07:00. The fixed block is
        // listed first even though b starts earlier.
        assertEquals(day + 9.hours + 15.minutes, result.placed("a").single().startAt)
        assertEquals(day + 7.hours, result.placed("b").single().startAt)
        assertEquals(fixed, result.blocks.first())
    }

    @Test fun respectsTheDailyWorkloadCeiling() {
        val result = schedule(listOf(task("a", 90), task("b", 60), task("c", 30)), ceiling = 120)
        // a (90) fits, and b (60) would make 150, past 120, so it is reported as CouldNotFit. c
        // (30) brings the day to exactly 120, so the ceiling is inclusive.
        assertEquals(listOf("a", "c"), result.blocks.map { it.title })
        assertTrue(result.diff.explanations.any { it is ScheduleExplanation.CouldNotFit && it.taskId == TaskId("b") })
    }

    @Test fun splitsOnlySplittableTasks() {
        // With work from 08:00 to 22:00 and sleep from 23:00 to 07:00, the only gaps are 07:00 to
        // 08:00 and 22:00 to 23:00, an hour each, so 120 minutes fits only when split.
        val fixed = ScheduleBlock("f", ProfileId("p"), null, "Work", day + 8.hours, day + 22.hours, BlockKind.FIXED, true)
        val whole = schedule(listOf(task("essay", 120)), listOf(fixed))
        assertTrue(whole.placed("essay").isEmpty())
        val split = schedule(listOf(task("essay", 120, splittable = true)), listOf(fixed))
        assertEquals(listOf(60L, 60L), split.placed("essay").map { (it.endAt - it.startAt).inWholeMinutes })
    }

    @Test fun sleepWakeAndTheDailyCeilingAreInTheDevicesZone() {
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/Chicago"))
        val zone = TimeZone.of("America/Chicago")
        val start = LocalDate(2026, 12, 14).atStartOfDayIn(zone)
        val fixed = ScheduleBlock("f", ProfileId("p"), null, "Dinner", start + 17.hours, start + 18.hours + 30.minutes, BlockKind.FIXED, true)
        // Midnight in Chicago is 06:00 UTC. Task a takes 45 of the 60-minute local ceiling at
        // 07:00, so b cannot go in the 18:30 to 22:30 window, which begins at 00:30 UTC the next
        // day.
        val result = Scheduler.generateSchedule("p", start, start + 1.days, listOf(fixed), listOf(task("a", 45), task("b", 60)), SleepWindow(22, 30, 7, 0), 0, 60, 0)
        assertEquals(LocalDateTime(2026, 12, 14, 7, 0), result.placed("a").single().startAt.toLocalDateTime(zone))
        // The window after dinner starts on the next UTC day, but it is still today's ceiling here.
        assertTrue(result.placed("b").isEmpty())
    }

    @Test fun neverPutsTwoHighEffortTasksBackToBack() {
        val result = schedule(listOf(task("h1", 60, Effort.HIGH), task("h2", 60, Effort.HIGH), task("low", 30, Effort.LOW)), days = 2)
        // h1 takes 07:00 to 08:00 and the low task follows at 08:00. h2 is expected at 07:00 on
        // the second day rather than later on the first.
        assertEquals(day + 7.hours, result.placed("h1").single().startAt)
        assertEquals(day + 8.hours, result.placed("low").single().startAt)
        assertEquals(day + 1.days + 7.hours, result.placed("h2").single().startAt)
    }
}

class TaskDecomposerTest {
    private val now = Instant.parse("2026-12-14T00:00:00Z")
    private fun task(title: String, notes: String? = null, minutes: Int? = null) =
        Task(TaskId("t"), ProfileId("p"), null, title, notes = notes, estimatedDurationMinutes = minutes, createdAt = now, updatedAt = now)

    @Test fun stepsComeFromNotesTitleOrEstimate() {
        // Bulleted note lines become steps with the dash stripped, and the blank line is skipped.
        assertEquals(listOf("Buy paint", "Tape edges"), TaskDecomposer.steps(task("Paint room", "- Buy paint\n\n- Tape edges")))
        // Without notes, the title is split on commas and "and then", and each step is
        // capitalised.
        assertEquals(listOf("Wash", "Dry", "Fold"), TaskDecomposer.steps(task("wash, dry and then fold")))
        // With no list to split, a 70-minute estimate gives three numbered sessions.
        assertEquals(listOf("Essay: session 1 of 3", "Essay: session 2 of 3", "Essay: session 3 of 3"), TaskDecomposer.steps(task("Essay", minutes = 70)))
        // Even with no notes, no list and no estimate, three steps are expected; their text is not
        // checked.
        assertEquals(3, TaskDecomposer.steps(task("Call mum")).size)
    }
}
