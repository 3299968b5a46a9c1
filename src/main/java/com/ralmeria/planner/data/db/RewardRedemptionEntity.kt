/*
 * Records one redemption of rewardId by profileId, with its time in epoch milliseconds.
 */
package com.ralmeria.planner.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "reward_redemptions")
data class RewardRedemptionEntity(
    @PrimaryKey val id: String,
    val rewardId: String,
    val profileId: String,
    val redeemedAtEpochMillis: Long
)
