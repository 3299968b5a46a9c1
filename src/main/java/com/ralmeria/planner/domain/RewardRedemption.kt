/*
 * Records that a profile redeemed a given reward at a specific instant.
 */
package com.ralmeria.planner.domain

import kotlinx.datetime.Instant

data class RewardRedemption(
    val id: String,
    val rewardId: RewardId,
    val profileId: ProfileId,
    val redeemedAt: Instant,
)
