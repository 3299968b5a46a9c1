/*
 * Serializable pairing of a reward id with the server's version and its copy of that reward.
 */
package com.ralmeria.planner.sync

import kotlinx.serialization.Serializable

@Serializable
data class RewardDefinitionSyncConflict(
    val rewardId: String,
    val serverVersion: Long,
    val serverReward: RewardDefinitionSyncDto
)
