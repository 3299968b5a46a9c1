/*
 * Describes one serializable sync operation that pairs an op string with a task.
 */
package com.ralmeria.planner.sync

import kotlinx.serialization.Serializable

/**
 * An omitted expectedVersion decodes as null.
 */
@Serializable
data class TaskSyncOp(
    val op: String,
    val task: TaskSyncDto,
    val expectedVersion: Long? = null
)
