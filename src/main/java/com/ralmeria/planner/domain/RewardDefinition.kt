/*
 * Immutable reward owned by one profile, whose costPoints may be null.
 */
package com.ralmeria.planner.domain

data class RewardDefinition(
    val id: RewardId,
    val profileId: ProfileId,
    val name: String,
    val costPoints: Int?
)
