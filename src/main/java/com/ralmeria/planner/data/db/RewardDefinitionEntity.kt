/*
 * Maps one reward_definitions row owned by a profile. costPoints may be null.
 */
package com.ralmeria.planner.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "reward_definitions")
data class RewardDefinitionEntity(
    @PrimaryKey val id: String,
    val profileId: String,
    val name: String,
    val costPoints: Int?
)
