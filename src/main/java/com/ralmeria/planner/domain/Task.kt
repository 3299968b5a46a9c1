/*
 * Holds one task as an immutable value: who owns it, where it sits (category, parent), its state
 * and scheduling limits, effort and sensory flags, duration figures and where it came from. Only
 * the id, profile, category, title and both timestamps must be given; the rest have defaults. The
 * class checks no field against another, so a waitingReason may sit beside any status. Changes are
 * made with copy, which yields a new value.
 */
package com.ralmeria.planner.domain

import kotlinx.datetime.Instant

/**
 * A unit of work belonging to a profile, optionally categorised and optionally
 * nested under a parent task.
 */
data class Task(
    val id: TaskId,
    val profileId: ProfileId,
    val categoryId: CategoryId?,

    val title: String,
    val notes: String? = null,

    /** Non-null when this task is a subtask of another task. */
    val parentTaskId: TaskId? = null,

    val status: TaskStatus = TaskStatus.ACTIVE,
    /** Why the task is waiting, if known. */
    val waitingReason: MissedReason? = null,

    val priority: Priority = Priority.NORMAL,
    /** How much work this takes. */
    val effort: Effort? = null,
    /** True for tasks that place a sensory demand on the user. */
    val sensoryDemand: Boolean = false,
    /** True when the task may be split into parts. */
    val splittable: Boolean = false,

    /** Deadline; null = none. */
    val dueAt: Instant? = null,
    /** Earliest time this task should start; null = no constraint. */
    val earliestStartAt: Instant? = null,

    /** Estimated duration in minutes; null = unknown. */
    val estimatedDurationMinutes: Int? = null,
    /** Recorded actual minutes spent. */
    val actualDurationMinutes: Int? = null,

    /** Non-null when this task was generated from a recurrence rule. */
    val recurrenceRuleId: RecurrenceRuleId? = null,

    /** Non-null when this task was created from a RoutineTemplate instance. */
    val createdFromTemplateId: RoutineTemplateId? = null,

    val createdAt: Instant,
    val updatedAt: Instant,
) {
    /**
     * Computed on each read from parentTaskId, so the two always agree; copy(parentTaskId = null)
     * makes it a top-level task.
     */
    val isSubtask: Boolean get() = parentTaskId != null
}
