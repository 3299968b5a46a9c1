/*
 * Serializable category record for sync, with timestamps held as epoch milliseconds.
 */
package com.ralmeria.planner.sync

import kotlinx.serialization.Serializable

/**
 * The deletion time and version default to null, so input that omits them still decodes.
 */
@Serializable
data class CategorySyncDto(
    val id: String,
    val profileId: String,
    val name: String,
    val colorHex: String,
    val icon: String,
    val updatedAtEpochMillis: Long,
    val deletedAtEpochMillis: Long? = null,
    val version: Long? = null,
)
