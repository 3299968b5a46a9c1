/*
 * Describes the outcome for a task in scheduling: placed, removed, moved between blocks, or unable
 * to fit.
 */
package com.ralmeria.planner.scheduler

import com.ralmeria.planner.domain.TaskId

sealed class ScheduleExplanation {
    /**
     * Null is allowed in every variant, so consumers must handle explanations not tied to a task.
     */
    abstract val taskId: TaskId?

    data class Placed(override val taskId: TaskId?, val blockId: String) : ScheduleExplanation()

    data class Removed(override val taskId: TaskId?, val blockId: String, val reason: String) : ScheduleExplanation()

    /**
     * Unlike the other variants, it has no block id, only a reason.
     */
    data class CouldNotFit(override val taskId: TaskId?, val reason: String) : ScheduleExplanation()

    data class Moved(override val taskId: TaskId?, val fromBlockId: String, val toBlockId: String, val reason: String) :
        ScheduleExplanation()
}
