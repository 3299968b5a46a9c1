/*
 * Serializable payload that carries one profile's reward definition sync operations for a push.
 */
package com.ralmeria.planner.sync

import kotlinx.serialization.Serializable

@Serializable
data class RewardDefinitionSyncPushRequest(
    val profileId: String,
    val ops: List<RewardDefinitionSyncOp>
)
