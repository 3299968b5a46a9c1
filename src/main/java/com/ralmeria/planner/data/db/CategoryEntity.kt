/*
 * Category row keyed by id, belonging to the profile named in profileId.
 */
package com.ralmeria.planner.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "categories")
data class CategoryEntity(
    @PrimaryKey val id: String,
    val profileId: String,
    val name: String,
    val colorHex: String,
    val icon: String,
)
