/*
 * Serializable push result pairing applied entries, given as strings, with the reported sync
 * conflicts.
 */
package com.ralmeria.planner.sync

import kotlinx.serialization.Serializable

@Serializable
data class RewardDefinitionSyncPushResponse(
    val applied: List<String>,
    val conflicts: List<RewardDefinitionSyncConflict>
)
