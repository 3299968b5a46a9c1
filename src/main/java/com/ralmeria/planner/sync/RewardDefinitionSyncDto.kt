/*
 * Serializable reward definition record: costPoints is nullable, and deletion time and version
 * default to null when left out.
 */
package com.ralmeria.planner.sync

import kotlinx.serialization.Serializable

@Serializable
data class RewardDefinitionSyncDto(
    val id: String,
    val profileId: String,
    val name: String,
    val costPoints: Int?,
    val updatedAtEpochMillis: Long,
    val deletedAtEpochMillis: Long? = null,
    val version: Long? = null
)
