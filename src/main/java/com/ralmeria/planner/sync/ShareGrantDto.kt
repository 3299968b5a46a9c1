/*
 * Serializable record of one category grant from an owner profile to a grantee profile.
 */
package com.ralmeria.planner.sync

import kotlinx.serialization.Serializable

@Serializable
data class ShareGrantDto(
    val id: String,
    val categoryId: String,
    val categoryName: String,
    val ownerProfileId: String,
    val granteeProfileId: String,
    val createdAtEpochMillis: Long,
)
