/*
 * Turns a time range, fixed commitments and a sleep pattern into flexible task blocks, along with
 * per-task explanations and a diff against an earlier schedule. generateSchedule first gets gap
 * intervals from computeFreeWindows, which builds busy spans with the local-time helpers and merges
 * them with mergeOverlapping. It then walks the sorted tasks and carves blocks from the front of those
 * gaps, shrinking each gap in place so later tasks start after earlier ones. Per-day totals and
 * per-window last effort live in local maps, so nothing carries over between calls.
 */
package com.ralmeria.planner.scheduler

import com.ralmeria.planner.domain.BlockKind
import com.ralmeria.planner.domain.Effort
import com.ralmeria.planner.domain.ProfileId
import com.ralmeria.planner.domain.ScheduleBlock
import com.ralmeria.planner.domain.Task
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/**
 * A pure, stateless deterministic scheduler. Given the same inputs, it always
 * produces the same schedule.
 *
 * Algorithm (greedy first-fit with constraint checks):
 * 1. Subtract fixed commitments (plus a transition buffer) and sleep
 *    from the requested range to get free windows.
 * 2. Sort flexible tasks: earliest due first, then highest priority.
 * 3. For each task, place it (or a split part) into the earliest feasible
 *    windows that fit its effort rules and the daily workload ceiling.
 * 4. Anything that can't be placed gets an explanation and stays with the user.
 */
object Scheduler {

    fun generateSchedule(
        profileId: String,
        rangeStart: Instant,
        rangeEndExclusive: Instant,
        fixedBlocks: List<ScheduleBlock>,
        flexibleTasks: List<Task>,
        sleepWindow: SleepWindow,
        transitionBufferMinutes: Int,
        workloadCeilingMinutesPerDay: Int,
        @Suppress("UNUSED_PARAMETER")
        minimumProtectedFreeMinutesPerDay: Int,
        previousBlocks: List<ScheduleBlock> = emptyList(),
    ): ScheduleResult {
        // The list is mutable because each placement moves a window's start forward; windows are
        // never removed, so an index names the same window for the whole run.
        val freeWindows = computeFreeWindows(
            rangeStart = rangeStart,
            rangeEndExclusive = rangeEndExclusive,
            fixedBlocks = fixedBlocks,
            sleepWindow = sleepWindow,
            transitionBufferMinutes = transitionBufferMinutes,
        ).toMutableList()

        // Step 2: order tasks -- earliest due first (null due = very late), then highest priority.
        val sortedTasks = flexibleTasks.sortedWith(
            compareBy<Task> { it.dueAt ?: Instant.DISTANT_FUTURE }
                .thenByDescending { it.priority.ordinal },
        )

        val placedBlocks = mutableListOf<ScheduleBlock>()
        val explanations = mutableListOf<ScheduleExplanation>()

        // Track how much flexible work is already placed per day so far (epoch day => minutes).
        val dailyPlacedMinutes = mutableMapOf<Long, Int>()
        // Track the effort of the last block placed within each free window,
        // for the "no two high-effort tasks in a row" rule.
        val lastPlacedEffortByWindow = mutableMapOf<Int, Effort?>()

        for (task in sortedTasks) {
            // A task with no estimate is treated as 30 minutes.
            var remainingMinutes = task.estimatedDurationMinutes ?: 30
            var placedAny = false

            // Windows follow start order because computeFreeWindows sweeps forward, and a
            // splittable task may take pieces of several windows until its minutes run out.
            for ((windowIndex, window) in freeWindows.withIndex()) {
                if (remainingMinutes <= 0) break

                // Respect the daily workload ceiling.
                val windowDay = dayEpochOf(window.start)
                // The day is the local day of the window's start, so a window crossing midnight
                // charges all its minutes to the earlier day.
                val usedToday = dailyPlacedMinutes.getOrDefault(windowDay, 0)
                val remainingDailyCapacity = (workloadCeilingMinutesPerDay - usedToday).coerceAtLeast(0)
                if (remainingDailyCapacity <= 0) continue

                val availableInWindow = window.durationMinutes.toInt()
                // Windows under 5 minutes are skipped, including ones shrunk below 5 by earlier
                // placements.
                if (availableInWindow < 5) continue

                // High-cognitive-load rule: skip windows where the last block here was HIGH effort.
                val lastEffortHere = lastPlacedEffortByWindow[windowIndex]
                // Only the block placed last in this same window counts, so a HIGH task can still
                // directly follow a HIGH task that ends a neighbouring window.
                if (task.effort == Effort.HIGH && lastEffortHere == Effort.HIGH) continue
                if (task.sensoryDemand && lastEffortHere == Effort.HIGH) continue

                // Example: a 90-minute window, 60 minutes left under the ceiling and 120 task
                // minutes give a 60-minute chunk; a non-splittable task then skips this window
                // because 60 is less than 120.
                val chunkMinutes = minOf(availableInWindow, remainingDailyCapacity, remainingMinutes)
                if (chunkMinutes <= 0) continue
                if (!task.splittable && chunkMinutes < remainingMinutes) {
                    // Can't place this task in one go in this window, and task isn't splittable.
                    continue
                }

                val blockStart = window.start
                val blockEnd = blockStart.plusMinutes(chunkMinutes.toLong())
                // The id joins the task id with the count of blocks placed so far, e.g. "t1-3", so
                // ids are unique within a run and match an earlier run only when placement order
                // lines up.
                val block = ScheduleBlock(
                    id = "${task.id}-${placedBlocks.size}",
                    profileId = ProfileId(profileId),
                    taskId = task.id,
                    title = task.title,
                    startAt = blockStart,
                    endAt = blockEnd,
                    kind = BlockKind.FLEXIBLE,
                )
                placedBlocks.add(block)
                explanations.add(ScheduleExplanation.Placed(taskId = task.id, blockId = block.id))
                dailyPlacedMinutes[windowDay] = usedToday + chunkMinutes
                // The next task tried in this window reads this task's effort from the map.
                lastPlacedEffortByWindow[windowIndex] = task.effort

                remainingMinutes -= chunkMinutes
                placedAny = true

                // Advance this window past the block just used.
                freeWindows[windowIndex] = window.copy(start = blockEnd)
            }

            // A non-splittable task is all or nothing, so it only ever gets "No room found"; a
            // splittable task keeps its placed blocks and still gets this note.
            if (remainingMinutes > 0) {
                explanations.add(
                    ScheduleExplanation.CouldNotFit(
                        taskId = task.id,
                        reason = if (placedAny) "Only partially scheduled -- not enough room left in the range."
                        else "No room found in the range.",
                    ),
                )
            }
        }

        val previousIds = previousBlocks.map { it.id }.toSet()
        val newIds = placedBlocks.map { it.id }.toSet()
        // Blocks are matched by id alone, so a recurring id counts as unchanged even if its times
        // moved.
        val diff = ScheduleDiff(
            added = placedBlocks.filter { it.id !in previousIds },
            removed = previousBlocks.filter { it.id !in newIds },
            unchanged = placedBlocks.filter { it.id in previousIds },
            explanations = explanations,
        )

        // Fixed blocks are returned as given, ahead of the flexible ones, with no buffer blocks
        // added.
        return ScheduleResult(
            blocks = fixedBlocks + placedBlocks,
            diff = diff,
        )
    }

    /**
     * Starting from the requested range, subtract everything that's off-limits:
     * fixed commitments (with a transition buffer on each side) and nightly sleep.
     */
    private fun computeFreeWindows(
        rangeStart: Instant,
        rangeEndExclusive: Instant,
        fixedBlocks: List<ScheduleBlock>,
        sleepWindow: SleepWindow,
        transitionBufferMinutes: Int,
    ): List<FreeWindow> {
        val busy = mutableListOf<FreeWindow>()

        // Fixed commitments, with surrounding transition buffers.
        for (fixed in fixedBlocks) {
            // Example: a 10:00 to 11:00 commitment with a 15-minute buffer blocks 09:45 to 11:15.
            busy.add(
                FreeWindow(
                    start = fixed.startAt.minusMinutes(transitionBufferMinutes.toLong()),
                    end = fixed.endAt.plusMinutes(transitionBufferMinutes.toLong()),
                ),
            )
        }

        // Nightly sleep, day by day across the range.
        var dayCursor = rangeStart.minusMinutes(24 * 60L)
        // Starting one day before rangeStart catches a sleep that began the previous evening and
        // still covers the start of the range.
        while (dayCursor < rangeEndExclusive) {
            val sleepStart = atTimeOnDayOf(dayCursor, sleepWindow.startHour, sleepWindow.startMinute)
            var sleepEnd = atTimeOnDayOf(dayCursor, sleepWindow.wakeHour, sleepWindow.wakeMinute)
            // A wake time at or before bedtime means sleep crosses midnight, e.g. 22:30 to 07:00
            // becomes 22:30 today to 07:00 tomorrow.
            if (sleepEnd <= sleepStart) {
                sleepEnd = sleepEnd.plusMinutes(24 * 60L) // tomorrow morning
            }
            busy.add(FreeWindow(sleepStart, sleepEnd))
            dayCursor = dayCursor.plusMinutes(24 * 60L)
        }

        // Merge overlapping busy windows, then subtract them from the range.
        val merged = mergeOverlapping(busy.sortedBy { it.start })
        val free = mutableListOf<FreeWindow>()
        // The cursor holds the latest busy end seen, and each gap between it and the next busy
        // start becomes a free window, clipped to the range end.
        var cursor = rangeStart
        for (busyWindow in merged) {
            if (busyWindow.start > cursor) {
                free.add(FreeWindow(cursor, minOf(busyWindow.start, rangeEndExclusive)))
            }
            // Busy spans that end before the cursor, such as an extra sleep from the day before,
            // must not move it backwards.
            if (busyWindow.end > cursor) cursor = busyWindow.end
            if (cursor >= rangeEndExclusive) break
        }
        if (cursor < rangeEndExclusive) {
            free.add(FreeWindow(cursor, rangeEndExclusive))
        }
        // Drops empty windows.
        return free.filter { it.start < it.end }
    }

    /**
     * Input must be sorted by start; touching spans merge, and maxOf keeps the end when a span
     * lies inside the previous one.
     */
    private fun mergeOverlapping(windows: List<FreeWindow>): List<FreeWindow> {
        if (windows.isEmpty()) return emptyList()
        val result = mutableListOf(windows.first())
        for (window in windows.drop(1)) {
            val last = result.last()
            if (window.start <= last.end) {
                result[result.lastIndex] = last.copy(end = maxOf(last.end, window.end))
            } else {
                result.add(window)
            }
        }
        return result
    }

    /** The day number of the instant's date in the device's time zone. */
    private fun dayEpochOf(instant: Instant): Long =
        instant.toLocalDateTime(TimeZone.currentSystemDefault()).date.toEpochDays().toLong()
}

private fun Instant.plusMinutes(amount: Long): Instant = this.plus(amount.toDuration(DurationUnit.MINUTES))

private fun Instant.minusMinutes(amount: Long): Instant = this.minus(amount.toDuration(DurationUnit.MINUTES))

/** The instant at [hour]:[minute] on the calendar day of [reference], both in the device's time zone. */
private fun atTimeOnDayOf(reference: Instant, hour: Int, minute: Int): Instant {
    // Sleep and wake hours are the user's clock times.
    val tz = TimeZone.currentSystemDefault()
    val date = reference.toLocalDateTime(tz).date
    return LocalDateTime(date.year, date.monthNumber, date.dayOfMonth, hour, minute).toInstant(tz)
}
