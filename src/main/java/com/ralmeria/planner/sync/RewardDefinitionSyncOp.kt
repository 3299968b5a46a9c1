/*
 * Serializable sync operation pairing an op string with a reward and an optional expected version.
 */
package com.ralmeria.planner.sync

import kotlinx.serialization.Serializable

@Serializable
data class RewardDefinitionSyncOp(
    val op: String,
    val reward: RewardDefinitionSyncDto,
    val expectedVersion: Long? = null,
)
