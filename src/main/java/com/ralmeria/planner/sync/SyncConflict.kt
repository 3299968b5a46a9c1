/*
 * Serializable pairing of a task id with the server's version and copy of that task.
 */
package com.ralmeria.planner.sync

import kotlinx.serialization.Serializable

@Serializable
data class SyncConflict(
    val taskId: String,
    val serverVersion: Long,
    val serverTask: TaskSyncDto,
)
