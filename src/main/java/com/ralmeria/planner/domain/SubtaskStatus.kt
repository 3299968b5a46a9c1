/*
 * A subtask as the Focus screen shows it: a task stored with a parentTaskId, seen through its id,
 * title, whether it is done, and when it was done.
 */
package com.ralmeria.planner.domain

import kotlinx.datetime.Instant

enum class SubtaskStatus { NOT_STARTED, DONE }

data class Subtask(
    val id: TaskId,
    val title: String,
    val status: SubtaskStatus,
    val completedAt: Instant?,
)
