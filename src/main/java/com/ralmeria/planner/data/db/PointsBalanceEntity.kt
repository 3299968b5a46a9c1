/*
 * Holds a single points balance per profile, keyed by profileId.
 */
package com.ralmeria.planner.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "points_balance")
data class PointsBalanceEntity(
    @PrimaryKey val profileId: String,
    val balance: Int,
)
