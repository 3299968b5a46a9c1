/*
 * Serializable body naming which category to share and with which grantee profile.
 */
package com.ralmeria.planner.sync

import kotlinx.serialization.Serializable

@Serializable
data class CreateShareGrantRequest(
    val categoryId: String,
    val granteeProfileId: String,
)
