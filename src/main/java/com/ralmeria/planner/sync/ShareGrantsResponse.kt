/*
 * Serializable holder of two grant lists, kept apart as sharedByMe and sharedWithMe.
 */
package com.ralmeria.planner.sync

import kotlinx.serialization.Serializable

@Serializable
data class ShareGrantsResponse(
    val sharedByMe: List<ShareGrantDto>,
    val sharedWithMe: List<ShareGrantDto>,
)
