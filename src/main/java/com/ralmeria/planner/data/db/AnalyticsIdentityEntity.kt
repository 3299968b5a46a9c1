/*
 * Maps each profileId, the primary key, to exactly one analyticsId.
 */
package com.ralmeria.planner.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "analytics_identities")
data class AnalyticsIdentityEntity(
    @PrimaryKey val profileId: String,
    val analyticsId: String,
)
