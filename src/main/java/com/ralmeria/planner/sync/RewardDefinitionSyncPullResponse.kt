/*
 * Serializable pull result holding reward definitions plus the server's time in epoch
 * milliseconds.
 */
package com.ralmeria.planner.sync

import kotlinx.serialization.Serializable

@Serializable
data class RewardDefinitionSyncPullResponse(
    val rewards: List<RewardDefinitionSyncDto>,
    val serverTimeEpochMillis: Long,
)
