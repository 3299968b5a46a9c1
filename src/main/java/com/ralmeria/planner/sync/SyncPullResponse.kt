/*
 * Serializable payload pairing pulled task records with the server's clock reading in epoch
 * milliseconds.
 */
package com.ralmeria.planner.sync

import kotlinx.serialization.Serializable

@Serializable
data class SyncPullResponse(
    val tasks: List<TaskSyncDto>,
    val serverTimeEpochMillis: Long,
)
