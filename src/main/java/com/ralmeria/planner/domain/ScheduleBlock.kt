/*
 * A span of time on a profile's schedule from startAt to endAt, optionally linked to a task, with
 * a kind and a manual-override flag that defaults to false.
 */
package com.ralmeria.planner.domain

import kotlinx.datetime.Instant

data class ScheduleBlock(
    val id: String,
    val profileId: ProfileId,
    val taskId: TaskId?,
    val title: String,
    val startAt: Instant,
    val endAt: Instant,
    val kind: BlockKind,
    val isManualOverride: Boolean = false,
)
