/*
 * Serializable request that carries one profile id with its ordered list of task sync operations.
 */
package com.ralmeria.planner.sync

import kotlinx.serialization.Serializable

@Serializable
data class SyncPushRequest(
    val profileId: String,
    val ops: List<TaskSyncOp>,
)
